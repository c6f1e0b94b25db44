/*
 * Builds an STOpenWebUrlAction from each "openWebUrl" element. The URL attribute is stored as the
 * path, target and mode are converted by the nested Target.parse and Mode.parse helpers, and four
 * display flags are read with WidgetParser.parseBool. Unknown attributes go to the ActionParser
 * no-op. validate requires only the path and logs an ERROR with the widget id when it is null or
 * empty.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class OpenWebUrlActionParser extends ActionParser<STOpenWebUrlAction> {

    public OpenWebUrlActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("openWebUrl");
    }

    @Override
    protected STOpenWebUrlAction createWidget(Node node) {
        return new STOpenWebUrlAction();
    }

    @Override
    protected void applyAttribute(STOpenWebUrlAction action, String name, String value, STWidget widget) {
        // The URL is kept as the action's path, which is the property validate checks later.
        if ("URL".equals(name)) {
            action.setPath(value);
        } else if ("target".equals(name)) {
            // Target and Mode conversion is left to their own parse methods, so whatever an
            // unknown value produces is decided there, not in this parser.
            action.setTarget(STOpenWebUrlAction.Target.parse(value));
        } else if ("mode".equals(name)) {
            action.setMode(STOpenWebUrlAction.Mode.parse(value));
        } else if ("showNavigation".equals(name)) {
            action.setShowToolbar(WidgetParser.parseBool(value));
        } else if ("showTitleBar".equals(name)) {
            action.setAnimated(WidgetParser.parseBool(value));
        } else if ("forceStatusBar".equals(name)) {
            action.setPreview(WidgetParser.parseBool(value));
        } else if ("showAppLogo".equals(name)) {
            action.setReuseWindow(WidgetParser.parseBool(value));
        } else {
            super.applyAttribute(action, name, value, widget);
        }
    }

    @Override
    protected void validate(STWidget widget, STOpenWebUrlAction action) {
        // Target, mode and the flags are all optional, so an action with only a URL passes without
        // a log entry.
        if (TextUtils.isEmpty(action.getPath())) {
            storytellingLog.log(StorytellingLog.LogMessage.builder(OpenWebUrlActionParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("openWebUrl action has no valid URL for widget %s", widget.getId())
                    .build());
        }
    }
}
