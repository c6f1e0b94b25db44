/*
 * Shared parsing for media widgets. Attributes give the content path, whether controls show,
 * looping, start delay in seconds and autoplay; booleans and the float come from the inherited
 * parse helpers. A "signalInput" child is parsed by the parser registered under that tag and added
 * to the widget as an action only if it reports itself valid. An invalid one is logged both to
 * slf4j and to the storytelling action log. Everything else falls through to STWidgetParser.
 */
package com.raltalor.purple.storytellingengine.android.parser.widget;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Abstract base parser for all media widgets.
 *
 * @param <W> the media widget that is being parsed
 */
public abstract class MediaWidgetParser<W extends MediaWidget> extends STWidgetParser<W> {

    /**
     * This logger is shared by all media parser instances.
     */
    private static final Logger logger = LoggerFactory.getLogger(MediaWidgetParser.class);

    protected MediaWidgetParser(ParserContext context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseAttribute(W element, String attributeName, String attributeValue, BaseWidget parent) {
        // "contentURL" is stored through setFilePath as the raw string.
        if ("contentURL".equals(attributeName)) {
            element.setFilePath(attributeValue);
        } else if ("showControls".equals(attributeName)) {
            // How non-boolean text is treated depends on the inherited parseBool.
            element.setShowControls(parseBool(attributeValue));
        } else if ("loop".equals(attributeName)) {
            element.setLoop(parseBool(attributeValue));
        } else if ("startDelay".equals(attributeName)) {
            // The value is stored as a number of seconds, as the setter name shows; for example,
            // "1.5" becomes 1.5f.
            element.setStartDelaySeconds(parseFloat(attributeValue));
        } else if ("autoplay".equals(attributeName)) {
            element.setAutoPlay(parseBool(attributeValue));
        } else {
            super.parseAttribute(element, attributeName, attributeValue, parent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseChild(W element, String tagName, Node childNode, BaseWidget parent) {
        // Only the exact tag "signalInput" takes this path; any other child goes to the
        // superclass.
        if ("signalInput".equals(tagName)) {
            WidgetParser<? extends SignalInput, ? super W> signalInputParser = parserLookup.get(tagName);
            // The media widget itself is passed as the parent of the signal input.
            SignalInput signalInput = signalInputParser.parse(childNode, element);
            // A null result from the parser is skipped without logging.
            if (signalInput != null) {
                // Validity is decided by the signal input itself; only valid ones are attached.
                if (signalInput.isValid()) {
                    // Valid inputs are stored through addAction, not through a separate
                    // signal-input list.
                    element.addAction(signalInput);
                } else {
                    logger.warn("Invalid signal input: {}", signalInput);
                    StorytellingLog.LogMessage message = StorytellingLog.LogMessage.builder(SceneWidgetParser.class.getSimpleName())
                            .message("Invalid signal input: %s", signalInput)
                            .level(StorytellingLog.LogMessage.LogLevel.WARN).build();
                    // The same warning also goes to the inherited actionLogger, so it is visible
                    // beyond the slf4j log.
                    actionLogger.add(message);
                }
            }
        } else {
            super.parseChild(element, tagName, childNode, parent);
        }
    }
}
