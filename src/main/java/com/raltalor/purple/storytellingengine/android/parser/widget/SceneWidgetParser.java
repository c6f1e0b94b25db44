/*
 * Parses a scene element into a new Scene. Its "duration" attribute is read as a float, and its
 * signalInput children are attached only when valid. Everything else goes to
 * ContainerWidgetParser. An invalid signal input is dropped and reported both to slf4j and to the
 * storytelling action log.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

import scene.Scene;

/**
 * Parses scenes from annotation.
 */
public class SceneWidgetParser extends ContainerWidgetParser<Scene> {

    /**
     * This logger is used only for invalid signal inputs.
     */
    private static final Logger logger = LoggerFactory.getLogger(SceneWidgetParser.class);

    public SceneWidgetParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTagNames() {
        // This is the one tag name routed here.
        return Collections.singletonList("scene");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Scene createElement(Node node) {
        // Each call returns a new, empty Scene.
        return new Scene();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseAttribute(Scene element, String attributeName, String attributeValue, BaseWidget parent) {
        // Other attributes, including any the container parser handles, fall through to the
        // superclass.
        if ("duration".equals(attributeName)) {
            element.setDuration(parseFloat(attributeValue));
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }

    @Override
    protected void parseChild(Scene element, String tagName, Node childNode, BaseWidget parent) {
        if ("signalInput".equals(tagName)) {

            // Guava's checkNotNull throws NullPointerException at once if no parser is registered
            // for signalInput, so a missing registration fails here and not later.
            WidgetParser<? extends SignalInput, ? super Scene> signalInputParser =
                    com.google.common.base.Preconditions.checkNotNull(parserLookup.get(tagName));
            // The scene is passed as the parent of the signal input.
            SignalInput signalInput = signalInputParser.parse(childNode, element);
            // A null result is skipped with no warning.
            if (signalInput != null) {
                if (signalInput.isValid()) {
                    // Unlike media widgets, scenes keep signal inputs through addSignalInput
                    // rather than as actions.
                    element.addSignalInput(signalInput);
                } else {
                    logger.warn("Invalid signal input: {}", signalInput);
                    StorytellingLog.LogMessage message = StorytellingLog.LogMessage.builder(SceneWidgetParser.class.getSimpleName())
                            .message("Invalid signal input: %s", signalInput)
                            .level(StorytellingLog.LogMessage.LogLevel.WARN).build();
                    // The warning reaches the action log as well as slf4j, so it is visible beyond
                    // the developer log.
                    actionLogger.add(message);
                }
            }
        } else {
            // All other children, such as nested widgets, are handled by ContainerWidgetParser.
            super.parseChild(element, tagName, childNode, parent);
        }
    }
}
