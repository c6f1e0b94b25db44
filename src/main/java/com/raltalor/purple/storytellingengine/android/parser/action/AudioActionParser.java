/*
 * Turns the four audio tags into AudioPlayerAction objects. createWidget picks a numeric command
 * from the element name (playAudio 1, stopAudio 2, pauseAudio 3, rewindAudio 4), and
 * applyAttribute stores audioID as the media id. validate logs an error through storytellingLog
 * when that id is null or empty. nameForId maps the same numbers back to tag names for that
 * message, so the two tables must stay in step.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.ParserContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioPlayerAction;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class AudioActionParser extends ActionParser<AudioPlayerAction> {
    private static final Logger logger = LoggerFactory.getLogger(AudioActionParser.class);

    public AudioActionParser(ParserContext parserContext) {
        super(parserContext);
    }

    /**
     * Inverse of the mapping in createWidget. Any id outside 1 to 4 throws IllegalStateException
     * instead of returning a name.
     */
    private static String nameForId(int id) {
        switch (id) {
            case 1:
                return "playAudio";
            case 2:
                return "stopAudio";
            case 3:
                return "pauseAudio";
            case 4:
                return "rewindAudio";
            default:
                throw new IllegalStateException("Unknown action id");
        }
    }

    @Override
    protected List<String> getTagNames() {
        // These four names must match the branches in createWidget, or a listed tag would land in
        // the warning branch.
        return Arrays.asList("playAudio", "pauseAudio", "stopAudio", "rewindAudio");
    }

    @Override
    protected AudioPlayerAction createWidget(Node node) {
        AudioPlayerAction action = new AudioPlayerAction();
        // All four tags share one action class, so the command comes from the element name; for
        // example, <pauseAudio> yields command 3.
        String nodeName = node.getNodeName();

        if ("playAudio".equals(nodeName)) {
            action.setCommand(1);
        } else if ("stopAudio".equals(nodeName)) {
            action.setCommand(2);
        } else if ("pauseAudio".equals(nodeName)) {
            action.setCommand(3);
        } else if ("rewindAudio".equals(nodeName)) {
            action.setCommand(4);
        } else {
            // The action is still returned for an unrecognised name, with no command set here.
            logger.warn("Unknown audio action: {}", node);
        }

        return action;
    }

    @Override
    protected void applyAttribute(AudioPlayerAction action, String name, String value, STWidget widget) {
        if ("audioID".equals(name)) {
            action.setMediaId(value);
        } else {
            super.applyAttribute(action, name, value, widget);
        }
    }

    @Override
    protected void validate(STWidget widget, AudioPlayerAction action) {
        // TextUtils.isEmpty treats a missing (null) audioID and an empty one alike. The message
        // arguments are evaluated only on this path, so nameForId runs only here, producing for
        // example "stopAudio action has no valid audioId for widget ...".
        if (TextUtils.isEmpty(action.getMediaId())) {
            storytellingLog.log(StorytellingLog.LogMessage.builder(AudioActionParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("%s action has no valid audioId for widget %s", nameForId(action.getCommand()), widget.getId())
                    .build());
        }
    }
}
