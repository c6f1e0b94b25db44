/*
 * Builds a CrossFadeTransition from a crossFadeTransition element under a Stage. It reads
 * "duration" and "offset" as floats through the inherited parseFloat and hands every other
 * attribute, including trigger, to BaseTransitionParser. Children are ignored and finishParse does
 * nothing, so the result holds only what its attributes set.
 */
package com.raltalor.purple.storytellingengine.android.parser.transition;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.CrossFadeTransition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import stage.Stage;

/**
 * Parser for {@link CrossFadeTransition}.
 */
public class CrossFadeTransitionParser extends BaseTransitionParser<CrossFadeTransition> {

    public CrossFadeTransitionParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTagNames() {
        // This is the only tag name this parser claims.
        return Collections.singletonList("crossFadeTransition");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CrossFadeTransition createElement(Node node) {
        // The node is not inspected, so fields whose attributes are absent keep the transition's
        // defaults.
        return new CrossFadeTransition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseAttribute(CrossFadeTransition transition, String attributeName, String attributeValue,
                                  Stage parent) {
        // Name matching is case-sensitive. "Duration" falls through to the base parser, which
        // handles only trigger, so that attribute is silently ignored.
        if ("duration".equals(attributeName)) {
            transition.setDuration(parseFloat(attributeValue));
        } else if ("offset".equals(attributeName)) {
            transition.setOffset(parseFloat(attributeValue));
        } else {
            // Trigger and any unrecognised names go to the shared handling.
            super.parseAttribute(transition, attributeName, attributeValue, parent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finishParse(Stage parent, CrossFadeTransition transition) {
        // Nothing to do here
    }
}
