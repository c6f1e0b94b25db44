/*
 * Maps a pdf element to a new PdfWidget. It reads the content URL, whether to generate a
 * thumbnail, the thumbnail widget id and an integer page index. All other attributes go to
 * InteractiveWidgetParser.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

import pdf.PdfWidget;

/**
 * Interactive parsing is inherited; this class adds only the PDF attributes and the tag mapping.
 */
public class PdfWidgetParser extends InteractiveWidgetParser<PdfWidget> {

    public PdfWidgetParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        // This is the one tag name this parser is registered for.
        return Collections.singletonList("pdf");
    }

    @Override
    protected PdfWidget createElement(Node node) {
        // Fields not set by attributes keep the PdfWidget defaults.
        return new PdfWidget();
    }

    @Override
    protected void parseAttribute(PdfWidget element, String attributeName, String attributeValue, BaseWidget parent) {
        // Here "contentURL" goes to setContentURL, not setFilePath as in media widgets.
        if ("contentURL".equals(attributeName)) {
            element.setContentURL(attributeValue);
        } else if ("generateThumbnail".equals(attributeName)) {
            element.setGenerateThumbnail(parseBool(attributeValue));
        } else if ("thumbnailWidgetId".equals(attributeName)) {
            // The id is stored as text; nothing here checks that a widget with that id exists.
            element.setThumbnailWidgetId(attributeValue);
        } else if ("pageIndex".equals(attributeName)) {
            // The page index is parsed as an int; its range is not checked here.
            element.setPageIndex(parseInt(attributeValue));
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }

}
