/*
 * Maps a "textScrollingOutput" tag to a new SignalOutput. It adds no attributes or children of its
 * own, so everything on the tag, including tangibility, goes through the stage widget handling.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalOutput;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses the scroll position output of a text frame.
 */
public class TextScrollingOutputParser extends STWidgetParser<SignalOutput> {

    public TextScrollingOutputParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("textScrollingOutput");
    }

    /**
     * A fresh instance is made for each tag; the node itself is not read here.
     */
    @Override
    protected SignalOutput createElement(Node node) {
        return new SignalOutput();
    }
}
