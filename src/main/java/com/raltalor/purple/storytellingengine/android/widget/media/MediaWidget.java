/*
 * Holds the settings shared by media widget models: a file path, playback flags, a start delay in
 * seconds and an ordered list of signal actions. Fields are protected for subclasses and otherwise
 * go through plain accessors. equals and hashCode cover each of these fields plus the superclass
 * state, and equals requires the exact same runtime class.
 */
package com.raltalor.purple.storytellingengine.android.widget.media;

import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base model for media widgets with a file path, auto play, start delay, loop and controls settings.
 */
public abstract class MediaWidget extends STWidget {

    /**
     * Keeps insertion order and allows duplicates; outside callers see it only through the
     * read-only view from getActions.
     */
    protected final List<SignalInput> actions = new ArrayList<>();
    /**
     * Controls and auto play default to on, looping to off, the delay to zero and the path to
     * null.
     */
    protected boolean showControls = true;
    protected boolean autoPlay = true;
    protected boolean loop;
    protected float startDelaySeconds;
    protected String filePath;

    protected MediaWidget() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing the exact class means instances of two different subclasses are never equal,
        // even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        MediaWidget that = (MediaWidget) o;

        if (showControls != that.showControls) {
            return false;
        }
        if (loop != that.loop) {
            return false;
        }
        // Float.compare treats -0.0f and 0.0f as different and treats NaN as equal to itself,
        // unlike ==.
        if (Float.compare(that.startDelaySeconds, startDelaySeconds) != 0) {
            return false;
        }
        if (autoPlay != that.autoPlay) {
            return false;
        }
        if (filePath != null ? !filePath.equals(that.filePath) : that.filePath != null) {
            return false;
        }
        // List equality is order-sensitive, so the same actions added in another order make two
        // widgets unequal.
        return actions != null ? actions.equals(that.actions) : that.actions == null;

    }

    /**
     * Appends the specified signalInput to the end of this list.
     *
     * @param i signalInput to be appended to this list
     */
    public void addAction(SignalInput i) {
        actions.add(i);
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (showControls ? 1 : 0);
        result = 31 * result + (loop ? 1 : 0);
        // Because -0.0f == +0.0f is true, both zeros hash to 0 while equals still tells them
        // apart. This keeps the contract, since unequal objects may share a hash code.
        result = 31 * result + (startDelaySeconds != +0.0f ? Float.floatToIntBits(startDelaySeconds) : 0);
        result = 31 * result + (autoPlay ? 1 : 0);
        result = 31 * result + (actions != null ? actions.hashCode() : 0);
        return result;
    }

    /**
     * Returns an unmodifiable list of actions of that widget.
     */
    public List<SignalInput> getActions() {
        // The wrapper is a live view, so actions added later through addAction also appear in a
        // list obtained earlier.
        return Collections.unmodifiableList(actions);
    }

    public float getStartDelaySeconds() {
        return startDelaySeconds;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isShowControls() {
        return showControls;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setShowControls(boolean show) {
        this.showControls = show;
    }

    public void setStartDelaySeconds(float startDelaySeconds) {
        // No range check is applied; negative or NaN delays are stored as given.
        this.startDelaySeconds = startDelaySeconds;
    }
}
