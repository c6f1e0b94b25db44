/*
 * Builds a ParentWidget from a "textFrame" tag. A "text" child supplies the frame's text, and each
 * "marker" child is parsed by the registered marker parser and added when non-null. Other children
 * fall through to the stage widget handling.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.text.Marker;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import text.widget.ParentWidget;

/**
 * Parser for text frames: the text and its markers.
 */
public class TextFrameParser extends STWidgetParser<ParentWidget> {

    public TextFrameParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("textFrame");
    }

    @Override
    protected ParentWidget createElement(Node node) {
        return new ParentWidget();
    }

    @Override
    protected void parseChild(ParentWidget element, String tagName, Node childNode, BaseWidget parent) {
        if ("text".equals(tagName)) {
            // getTextContent concatenates the text of all descendants, so any markup nested inside
            // "text" is flattened into plain text.
            element.setText(childNode.getTextContent());
        } else if ("marker".equals(tagName)) {
            // The lookup result is used without a null check, so a marker parser must be
            // registered under "marker".
            WidgetParser<Marker, ParentWidget> markerParser = parserLookup.get(tagName);
            Marker marker = markerParser.parse(childNode, element);
            if (marker != null) {
                element.addMarker(marker);
            }
        } else {
            super.parseChild(element, tagName, childNode, parent);
        }
    }
}
