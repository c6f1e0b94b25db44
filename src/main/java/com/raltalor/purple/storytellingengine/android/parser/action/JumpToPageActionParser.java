/*
 * Parses "jumpToPage" elements into an STJumpToPageAction, declared through its StringAction
 * supertype, whose value holds the page id. The pageID attribute becomes that value, and any other
 * attribute is dropped by the ActionParser no-op. validate logs an ERROR naming the host widget's
 * id when the value is null or empty.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.STJumpToPageAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StringAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class JumpToPageActionParser extends ActionParser<StringAction> {

    public JumpToPageActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("jumpToPage");
    }

    @Override
    protected StringAction createWidget(Node node) {
        // The concrete subtype is created only here. Every other method sees the object as a
        // StringAction, so setValue and getValue are the only members this parser relies on.
        return new STJumpToPageAction();
    }

    @Override
    protected void applyAttribute(StringAction action, String name, String value, STWidget widget) {
        // The name match is case-sensitive, so pageId or PAGEID would be ignored and then reported
        // by validate as missing.
        if ("pageID".equals(name)) {
            action.setValue(value);
        } else {
            super.applyAttribute(action, name, value, widget);
        }
    }

    @Override
    protected void validate(STWidget widget, StringAction action) {
        // An absent pageID and pageID="" look the same to TextUtils.isEmpty. validate only writes
        // a log entry; it neither throws nor changes the action.
        if (TextUtils.isEmpty(action.getValue())) {
            storytellingLog.log(StorytellingLog.LogMessage.builder(JumpToPageActionParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("jumpToPage action for widget %s has no valid pageId", widget.getId())
                    .build());
        }
    }
}
