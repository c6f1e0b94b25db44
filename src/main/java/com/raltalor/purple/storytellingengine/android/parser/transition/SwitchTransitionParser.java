/*
 * Builds a SwitchTransition from a switchTransition element under a Stage. There is no
 * parseAttribute override, so the only attribute honoured is trigger, through
 * BaseTransitionParser. Children are ignored and finishParse does nothing.
 */
package com.raltalor.purple.storytellingengine.android.parser.transition;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.SwitchTransition;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import stage.Stage;

/**
 * Parser for {@link SwitchTransition}.
 */
public class SwitchTransitionParser extends BaseTransitionParser<SwitchTransition> {

    public SwitchTransitionParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTagNames() {
        // This is the single tag name routed here.
        return Collections.singletonList("switchTransition");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SwitchTransition createElement(Node node) {
        // The element node is ignored; each call returns a new transition.
        return new SwitchTransition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finishParse(Stage parent, SwitchTransition transition) {
        // Nothing to do here
    }
}
