/*
 * Maps an image element to a new ImageWidget. It stores "imageURL" as the raw string and passes
 * every other attribute to InteractiveWidgetParser.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import image.ImageWidget;

/**
 * Parses images from annotation.
 */
public class ImageWidgetParser extends InteractiveWidgetParser<ImageWidget> {

    public ImageWidgetParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTagNames() {
        // This is the single tag name this parser handles.
        return Collections.singletonList("image");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ImageWidget createElement(Node node) {
        // The node is not read here; attributes are applied afterwards.
        return new ImageWidget();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseAttribute(ImageWidget element, String attributeName, String attributeValue,
                                  BaseWidget parent) {
        // The match is case-sensitive, and the URL is stored without any validation or resolution
        // here.
        if ("imageURL".equals(attributeName)) {
            element.setImageURL(attributeValue);
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }
}
