/*
 * Builds a Stage from a "stage" tag. Most attributes set stage properties directly, but the four
 * scrolling settings are gathered in fields while the tag is read and combined into one
 * ScrollingOptions in finishParse. createElement resets those fields, and because the state lives
 * on the parser instance, one stage must be finished before the next is created. Children supply
 * the scene and the transition (any tag ending in "Transition"); all other children go to the
 * inherited handling.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import scene.Scene;
import stage.Stage;

/**
 * Parses stages: their scenes, the transitions between them and the scrolling and scaling options.
 */
public class StageParser extends STWidgetParser<Stage> {

    /**
     * Scrolling settings collected across parseAttribute calls and read in finishParse, then reset
     * by createElement for the next stage.
     */
    private ScrollingOptions.ScrollingDirection direction = ScrollingOptions.ScrollingDirection.NONE;
    private boolean paging;
    private boolean bouncing;
    private boolean sticky;

    public StageParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("stage");
    }

    @Override
    protected Stage createElement(Node node) {
        // The reset keeps values from an earlier stage from carrying over. For example, a stage
        // with paging="true" followed by one without it would otherwise give the second stage
        // scrolling options too.
        direction = ScrollingOptions.ScrollingDirection.NONE;
        paging = false;
        bouncing = false;
        sticky = false;
        return new Stage();
    }

    @Override
    protected void parseAttribute(Stage element, String attributeName, String attributeValue, BaseWidget parent) {
        if ("loop".equals(attributeName)) {
            element.setLooping(parseBool(attributeValue));
        } else if ("scalingEnabled".equals(attributeName)) {
            element.setScaleEnabled(parseBool(attributeValue));
        } else if ("minScaleFactor".equals(attributeName)) {
            element.setMinScaleFactor(parseFloat(attributeValue));
        } else if ("maxScaleFactor".equals(attributeName)) {
            element.setMaxScaleFactor(parseFloat(attributeValue));
        } else if ("fullscreen".equals(attributeName)) {
            element.setFullscreen(parseBool(attributeValue));
        } else if ("initialScrollX".equals(attributeName)) {
            element.setInitialScrollX(parseInt(attributeValue));
        } else if ("initialScrollY".equals(attributeName)) {
            element.setInitialScrollY(parseInt(attributeValue));
        } else if ("scrollingDirection".equals(attributeName)) {
            direction = ScrollingOptions.ScrollingDirection.parse(attributeValue);
        } else if ("paging".equals(attributeName)) {
            paging = parseBool(attributeValue);
        } else if ("bouncing".equals(attributeName)) {
            bouncing = parseBool(attributeValue);
        } else if ("sticky".equals(attributeName)) {
            sticky = parseBool(attributeValue);
        } else if ("backgroundColor".equals(attributeName)) {
            element.setBackgroundInfo(new Stage.BackgroundInfo(attributeValue));
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }

    @Override
    protected void parseChild(Stage element, String tagName, Node childNode, BaseWidget parent) {
        if ("scene".equals(tagName)) {
            // The lookup result is used without a null check, so a scene parser must be registered
            // under "scene".
            WidgetParser<Scene, BaseWidget> sceneParser = parserLookup.get(tagName);
            Scene scene = sceneParser.parse(childNode, element);
            if (scene != null) {
                scene.setParent(element);
                element.setScene(scene);
            }
        } else if (tagName.endsWith("Transition")) {
            WidgetParser<? extends Transition, Stage> transitionParser = parserLookup.get(tagName);
            if (transitionParser != null) {
                Transition transition = transitionParser.parse(childNode, element);
                if (transition != null) {
                    element.setTransition(transition);
                }
            }
        } else {
            super.parseChild(element, tagName, childNode, parent);
        }
    }

    @Override
    protected void finishParse(BaseWidget parent, Stage widget) {
        super.finishParse(parent, widget);
        // Options are created only when a direction other than NONE is given or paging is on.
        // Bouncing or sticky alone, for example bouncing="true" with no direction, leave the stage
        // without scrolling options.
        if (direction != ScrollingOptions.ScrollingDirection.NONE || paging) {
            widget.setScrollingOptions(new ScrollingOptions(direction, paging, bouncing, sticky));
        }
    }
}
