/*
 * Maps a rect element to a new RectWidget. Activate and deactivate action lists, and all other
 * parsing, come from EventfulWidgetParser.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import rect.RectWidget;

/**
 * Parses rects from annotation.
 */
public class RectWidgetParser extends EventfulWidgetParser<RectWidget> {

    public RectWidgetParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        // This is the single tag name claimed.
        return Collections.singletonList("rect");
    }

    @Override
    protected RectWidget createElement(Node node) {
        // The node is ignored; every field comes from inherited parsing.
        return new RectWidget();
    }
}
