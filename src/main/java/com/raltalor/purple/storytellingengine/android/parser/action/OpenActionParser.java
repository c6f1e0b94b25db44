/*
 * Handles the "open" element by creating an STOpenActionUrlAction, declared through its FlagAction
 * supertype. The URL attribute is stored through setText, while openExternally and immersiveMode
 * are read with WidgetParser.parseBool into two boolean properties of FlagAction. Only the URL is
 * required: validate logs an ERROR through storytellingLog when getText is null or empty, naming
 * the host widget's id.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.FlagAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenActionUrlAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class OpenActionParser extends ActionParser<FlagAction> {

    public OpenActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("open");
    }

    @Override
    protected FlagAction createWidget(Node node) {
        return new STOpenActionUrlAction();
    }

    @Override
    protected void applyAttribute(FlagAction action, String name, String value, STWidget widget) {
        // Matching is exact and case-sensitive, so "url" would not be recognised and would fall
        // through to the ActionParser no-op.
        if ("URL".equals(name)) {
            action.setText(value);
        } else if ("openExternally".equals(name)) {
            action.setHighlighted(WidgetParser.parseBool(value));
        } else if ("immersiveMode".equals(name)) {
            action.setHidden(WidgetParser.parseBool(value));
        } else {
            super.applyAttribute(action, name, value, widget);
        }
    }

    @Override
    protected void validate(STWidget widget, FlagAction action) {
        // Reads back the property that the URL branch writes, so this check depends on setText and
        // getText staying paired. A null or empty value is logged, not thrown.
        if (TextUtils.isEmpty(action.getText())) {
            storytellingLog.log(StorytellingLog.LogMessage.builder(OpenActionParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("open action has no valid URL for widget %s", widget.getId())
                    .build());
        }
    }
}
