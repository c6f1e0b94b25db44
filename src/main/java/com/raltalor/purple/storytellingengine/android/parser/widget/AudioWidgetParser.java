/*
 * Maps an audio element to a new AudioMediaModel and relies on MediaWidgetParser for every
 * attribute and child, such as the content path, looping, autoplay and signal inputs.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioMediaModel;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Generic parser for audio media.
 */
public class AudioWidgetParser extends MediaWidgetParser<AudioMediaModel> {

    public AudioWidgetParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getTagNames() {
        // This is the only tag name claimed.
        return Collections.singletonList("audio");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AudioMediaModel createElement(Node node) {
        // All fields are filled later by the inherited parsing.
        return new AudioMediaModel();
    }
}
