/*
 * Builds a ParallaxTransition from a parallaxTransition element under a Stage. Only "duration" is
 * handled here, read as a float. Every other attribute goes to BaseTransitionParser, which honours
 * trigger alone. Children are ignored and finishParse does nothing, so the transition carries at
 * most a duration and a trigger.
 */
package com.raltalor.purple.storytellingengine.android.parser.transition;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.ParallaxTransition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import stage.Stage;

/**
 * Parser for {@link ParallaxTransition}.
 */
public class ParallaxTransitionParser extends BaseTransitionParser<ParallaxTransition> {

    public ParallaxTransitionParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTagNames() {
        // This is the one tag name mapped to this parser.
        return Collections.singletonList("parallaxTransition");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ParallaxTransition createElement(Node node) {
        // The node is not used; the new transition starts with its defaults.
        return new ParallaxTransition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseAttribute(ParallaxTransition transition, String attributeName, String attributeValue,
                                  Stage parent) {
        // The match is exact, and a non-numeric value is handled however the inherited parseFloat
        // treats it.
        if ("duration".equals(attributeName)) {
            transition.setDuration(parseFloat(attributeValue));
        } else {
            // Trigger is handled there; any other name is dropped.
            super.parseAttribute(transition, attributeName, attributeValue, parent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finishParse(Stage parent, ParallaxTransition transition) {
        // Nothing to do here
    }
}
