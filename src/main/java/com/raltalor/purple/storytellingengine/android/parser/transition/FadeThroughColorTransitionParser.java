/*
 * Builds a FadeThroughColorTransition from a fadeThroughColorTransition element under a Stage.
 * "fadeInTime" and "fadeOutTime" are read as floats, and "color" is stored as the raw string. All
 * other attributes, including trigger, go to BaseTransitionParser. Children are ignored and
 * finishParse adds nothing, so a missing attribute leaves that field at the transition's own
 * default.
 */
package com.raltalor.purple.storytellingengine.android.parser.transition;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.FadeThroughColorTransition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import stage.Stage;

/**
 * Parser for {@link FadeThroughColorTransition}.
 */
public class FadeThroughColorTransitionParser extends BaseTransitionParser<FadeThroughColorTransition> {

    public FadeThroughColorTransitionParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTagNames() {
        // This is the single tag name routed to this parser.
        return Collections.singletonList("fadeThroughColorTransition");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected FadeThroughColorTransition createElement(Node node) {
        // A fresh instance is created per element, so no state is shared between parsed
        // transitions.
        return new FadeThroughColorTransition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseAttribute(FadeThroughColorTransition transition, String attributeName, String attributeValue,
                                  Stage parent) {
        // Names are compared case-sensitively, so "FadeInTime" would fall through and be dropped
        // by the base parser.
        if ("fadeInTime".equals(attributeName)) {
            transition.setFadeInTime(parseFloat(attributeValue));
        } else if ("fadeOutTime".equals(attributeName)) {
            transition.setFadeOutTime(parseFloat(attributeValue));
        } else if ("color".equals(attributeName)) {
            // The colour text is passed through unparsed and unvalidated; interpreting it is left
            // to the transition.
            transition.setColor(attributeValue);
        } else {
            // This handles trigger; other names are ignored.
            super.parseAttribute(transition, attributeName, attributeValue, parent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finishParse(Stage parent, FadeThroughColorTransition transition) {
        // Nothing to do here
    }
}
