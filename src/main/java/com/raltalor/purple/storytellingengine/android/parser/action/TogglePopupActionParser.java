/*
 * Maps the "togglePopup" element to a popups.DismissPopupAction carrying the popupID attribute,
 * and drops other attributes through the ActionParser no-op. Unlike the parsers in this package
 * that check a required id at ERROR level, validate reports a missing or empty popup id at WARN
 * level.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class TogglePopupActionParser extends ActionParser<popups.DismissPopupAction> {

    public TogglePopupActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("togglePopup");
    }

    @Override
    protected popups.DismissPopupAction createWidget(Node node) {
        return new popups.DismissPopupAction();
    }

    @Override
    protected void applyAttribute(popups.DismissPopupAction action, String name, String value, STWidget widget) {
        // The name is matched case-sensitively, so "popupId" would be dropped and then flagged by
        // validate.
        if ("popupID".equals(name)) {
            action.setPopupId(value);
        } else {
            super.applyAttribute(action, name, value, widget);
        }
    }

    @Override
    protected void validate(STWidget widget, popups.DismissPopupAction action) {
        // validate does not throw or change the action, so a missing popup id shows up only as
        // this WARN entry naming the host widget.
        if (TextUtils.isEmpty(action.getPopupId())) {
            storytellingLog.log(StorytellingLog.LogMessage.builder(TogglePopupActionParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.WARN)
                    .message("togglePopup action has no popupId for widget %s", widget.getId())
                    .build());
        }
    }
}
