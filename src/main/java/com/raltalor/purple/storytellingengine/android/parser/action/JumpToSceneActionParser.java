/*
 * Creates an actions.JumpToSceneAction for each "jumpToScene" element and stores its sceneID
 * attribute, while other attributes fall through to the ActionParser no-op. validate logs an ERROR
 * when the scene id is null or empty, whereas the stage id of jumpToNextScene is optional.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class JumpToSceneActionParser extends ActionParser<actions.JumpToSceneAction> {

    public JumpToSceneActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("jumpToScene");
    }

    @Override
    protected actions.JumpToSceneAction createWidget(Node node) {
        return new actions.JumpToSceneAction();
    }

    @Override
    protected void applyAttribute(actions.JumpToSceneAction action, String name, String value, STWidget widget) {
        // The name is matched case-sensitively, so sceneId or SCENEID would be ignored and then
        // reported by validate as missing.
        if ("sceneID".equals(name)) {
            action.setSceneId(value);
        } else {
            super.applyAttribute(action, name, value, widget);
        }
    }

    @Override
    protected void validate(STWidget widget, actions.JumpToSceneAction action) {
        // A null or empty scene id only produces a log entry naming the host widget. The action is
        // neither rejected nor altered here.
        if (TextUtils.isEmpty(action.getSceneId())) {
            storytellingLog.log(StorytellingLog.LogMessage.builder(JumpToSceneActionParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("jumpToScene action has no valid sceneID for widget %s", widget.getId())
                    .build());
        }
    }
}
