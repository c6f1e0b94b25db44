/*
 * Turns each "openActionUrl" element into an STOpenActionUrlsAction, handled as a PlainTextAction
 * whose text holds the URL attribute. Everything else on the element is ignored through the
 * ActionParser no-op. validate logs an ERROR with the host widget's id if the text is null or
 * empty.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.PlainTextAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenActionUrlsAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class OpenActionUrlParser extends ActionParser<PlainTextAction> {

    public OpenActionUrlParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("openActionUrl");
    }

    @Override
    protected PlainTextAction createWidget(Node node) {
        // Only this line sees the concrete type. The rest of the parser works through
        // PlainTextAction's text accessors.
        return new STOpenActionUrlsAction();
    }

    @Override
    protected void applyAttribute(PlainTextAction action, String name, String value, STWidget widget) {
        // The attribute must be spelled exactly "URL"; "url" is passed to super and dropped, which
        // then triggers the validate error.
        if ("URL".equals(name)) {
            action.setText(value);
        } else {
            super.applyAttribute(action, name, value, widget);
        }
    }

    @Override
    protected void validate(STWidget widget, PlainTextAction action) {
        // The check reads the same text the URL branch set. It logs at ERROR level and leaves the
        // action unchanged.
        if (TextUtils.isEmpty(action.getText())) {
            storytellingLog.log(StorytellingLog.LogMessage.builder(OpenActionUrlParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("openActionUrl action has no valid URL for widget %s", widget.getId())
                    .build());
        }
    }
}
