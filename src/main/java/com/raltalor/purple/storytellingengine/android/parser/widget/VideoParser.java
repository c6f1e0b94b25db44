/*
 * Builds a VideoModel from a "video" tag. Start and stop behavior are converted from their
 * attribute strings by the enums' fromValue methods, and allowWindowModeToggle is read as a
 * boolean. All other attributes go to the media widget parser chain.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.video.StartBehavior;
import com.raltalor.purple.storytellingengine.android.widget.media.video.StopBehavior;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoModel;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parser for video media.
 */
public class VideoParser extends MediaWidgetParser<VideoModel> {

    public VideoParser(ParserContext context) {
        super(context);
    }

    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("video");
    }

    @Override
    protected VideoModel createElement(Node node) {
        // Each video tag gets a new model; the node is ignored here.
        return new VideoModel();
    }

    @Override
    protected void parseAttribute(VideoModel element, String attributeName, String attributeValue, BaseWidget parent) {
        if ("startBehavior".equals(attributeName)) {
            element.setStartBehavior(StartBehavior.fromValue(attributeValue));
        } else if ("stopBehavior".equals(attributeName)) {
            element.setStopBehavior(StopBehavior.fromValue(attributeValue));
        } else if ("allowWindowModeToggle".equals(attributeName)) {
            // The attribute name allowWindowModeToggle maps to setAllowToggle, so search by the
            // attribute name when tracing where it is set.
            element.setAllowToggle(parseBool(attributeValue));
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }
}
