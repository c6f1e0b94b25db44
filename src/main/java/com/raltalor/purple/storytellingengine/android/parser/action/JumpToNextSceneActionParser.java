/*
 * Builds an actions.JumpToNextSceneAction for each "jumpToNextScene" element. It copies the
 * stageID attribute as the stage id and parses loop into a boolean with WidgetParser.parseBool.
 * Other attributes go to the ActionParser no-op.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class JumpToNextSceneActionParser extends ActionParser<actions.JumpToNextSceneAction> {

    public JumpToNextSceneActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("jumpToNextScene");
    }

    @Override
    protected actions.JumpToNextSceneAction createWidget(Node node) {
        return new actions.JumpToNextSceneAction();
    }

    @Override
    protected void applyAttribute(actions.JumpToNextSceneAction action, String name, String value, STWidget widget) {
        // Matching is exact and case-sensitive, so "stageId" would fall through to super and be
        // dropped.
        if ("stageID".equals(name)) {
            action.setStageId(value);
        } else if ("loop".equals(name)) {
            action.setLoop(WidgetParser.parseBool(value));
        } else {
            super.applyAttribute(action, name, value, widget);
        }
    }

    /**
     * Neither attribute is required, so a missing stageID is not logged, unlike the sceneID check
     * in JumpToSceneActionParser.
     */
    @Override
    protected void validate(STWidget widget, actions.JumpToNextSceneAction action) {
    }
}
