/*
 * Parses custom widgets by handing each node to the CustomWidgetParser from the configuration's
 * extensions. The factory decides which STWidget to build. If it returns a widget, the usual
 * attribute, child and finish steps run on it; if it returns null, null is passed back. parse is
 * overridden, so the tag-name and creation hooks are not used.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.CustomWidgetParser;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Generic implementation for all widgets.
 * This will be used for all custom widgets.
 */
public class GenericWidgetParser extends STWidgetParser<STWidget> {

    /**
     * This field is fixed at construction, so the configuration's extensions must already be set
     * up when this parser is built.
     */
    private final CustomWidgetParser factory;

    public GenericWidgetParser(ParserContext context) {
        super(context);
        // The chained getters are called here, and any null in the chain throws
        // NullPointerException at construction.
        this.factory = context.getConfig().getExtensions().getCustomWidgetParser();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTagNames() {
        // Tag routing is not defined for this parser, and this method throws if it is reached.
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected STWidget createElement(Node node) {
        // Widget creation belongs to the factory in parse, so this hook throws if it is ever
        // reached.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public STWidget parse(Node node, BaseWidget parent) {
        // A null result from the factory skips every later step and is returned unchanged.
        STWidget result = factory.parse(node);

        if (result != null) {
            // Attributes come first and children next, so finishParse runs last on a fully
            // populated widget.
            parseAttributes(node, result, parent);
            parseChildren(node, result, parent);
            finishParse(parent, result);
        }

        return result;
    }
}
