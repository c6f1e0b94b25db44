/*
 * Routes each child element of a container tag. Any tag with a registered parser is parsed as a
 * child widget, linked back to the container and appended to its widget list in document order.
 * "event" and "style" children, and tags with no registered parser, go on to the stage widget
 * parser chain.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import org.w3c.dom.Node;

/**
 * Abstract base parser for widgets that hold child widgets.
 *
 * @param <W> the container that is being parsed
 */
public abstract class ContainerWidgetParser<W extends ContainerWidget> extends STWidgetParser<W> {

    protected ContainerWidgetParser(ParserContext context) {
        super(context);
    }

    @Override
    protected void parseChild(W element, String tagName, Node childNode, BaseWidget parent) {
        // These two names are checked before the lookup, so they never reach it even if a parser
        // were registered under them.
        if ("event".equals(tagName) || "style".equals(tagName)) {
            super.parseChild(element, tagName, childNode, parent);
            return;
        }
        WidgetParser<? extends STWidget, ? super W> childParser = parserLookup.get(tagName);
        if (childParser != null) {
            STWidget child = childParser.parse(childNode, element);
            // A child whose parser returns null is dropped and is neither parented nor added.
            if (child != null) {
                child.setParent(element);
                element.getWidgets().add(child);
            }
        } else {
            super.parseChild(element, tagName, childNode, parent);
        }
    }
}
