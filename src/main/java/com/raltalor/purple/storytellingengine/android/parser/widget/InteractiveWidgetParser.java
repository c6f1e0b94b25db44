package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.LabeledWidget;

/**
 * Abstract base parser for all interactive widgets.
 *
 * @param <W> the widget that is being parsed
 */
public abstract class InteractiveWidgetParser<W extends LabeledWidget> extends EventfulWidgetParser<W> {

    protected InteractiveWidgetParser(ParserContext context) {
        super(context);
    }
}
