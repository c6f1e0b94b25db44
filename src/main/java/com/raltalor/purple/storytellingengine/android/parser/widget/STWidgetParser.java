package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

/**
 * Abstract base parser for all stage widgets: adds their tangibility.
 *
 * @param <W> the widget that is being parsed
 */
public abstract class STWidgetParser<W extends STWidget> extends BaseWidgetParser<W> {

    protected STWidgetParser(ParserContext context) {
        super(context);
    }

    @Override
    protected void parseAttribute(W element, String attributeName, String attributeValue, BaseWidget parent) {
        if ("tangibility".equals(attributeName)) {
            element.setTangibility(STWidget.TangibilityType.fromValue(attributeValue));
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }
}
