/*
 * Attribute handling shared by every transition parser whose parent is a Stage. Only the "trigger"
 * attribute is recognised at this level. Its value is kept only when it is "automatic" or "wait",
 * compared case-insensitively; any other value logs a warning naming the stage. Subclasses test
 * their own attribute names first and pass the rest here, so an unknown name is dropped without
 * notice. Child nodes are ignored.
 */
package com.raltalor.purple.storytellingengine.android.parser.transition;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

import stage.Stage;

/**
 * Abstract base parser for all transitions.
 *
 * @param <W> the widget that is being parsed
 */
public abstract class BaseTransitionParser<W extends Transition> extends WidgetParser<W, Stage> {

    private static final Logger logger = LoggerFactory.getLogger(BaseTransitionParser.class);

    protected BaseTransitionParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseAttribute(W transition, String attributeName, String attributeValue, Stage parent) {
        if ("trigger".equals(attributeName)) {
            // The value is stored with its original casing, so "WAIT" is kept as "WAIT" and is not
            // normalised.
            if (!"automatic".equalsIgnoreCase(attributeValue) && !"wait".equalsIgnoreCase(attributeValue)) {
                // parent.getId() is called on this path, so the parent Stage must be non-null.
                logger.warn("Unknown trigger type '{}' for stage '{}'", attributeValue, parent.getId());
            } else {
                transition.setTrigger(attributeValue);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseChild(W element, String tagName, Node childNode, Stage parent) {
        // Nothing to do here
    }
}
