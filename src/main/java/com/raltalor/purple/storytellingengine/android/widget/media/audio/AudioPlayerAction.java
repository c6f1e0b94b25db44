/*
 * Carries an audio player command and the id of the media it targets. Equality and hashing cover
 * both fields plus the inherited state, and setting the media id also sets the inherited label.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public class AudioPlayerAction extends BaseAction {

    protected int command;
    protected String mediaId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;


        AudioPlayerAction that = (AudioPlayerAction) o;

        if (command != that.command) return false;
        return mediaId != null ? mediaId.equals(that.mediaId) : that.mediaId == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The hash folds in mediaId (0 when null) and then command, the same fields equals
        // compares, so equal actions hash alike.
        result = 31 * result + (mediaId != null ? mediaId.hashCode() : 0);
        result = 31 * result + command;
        return result;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    public int getCommand() {
        return command;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
        // The label follows the media id, so calling setMediaId replaces any label set earlier.
        label = mediaId;
    }
}
