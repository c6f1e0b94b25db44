/*
 * Holds a video widget's settings on top of those of MediaWidget: a looping flag, start and stop
 * behaviour, whether switching between window and fullscreen is allowed, and the fullscreen
 * orientation mode. Unset behaviours default to STAY_MINIMIZED, LEAVE_FULLSCREEN and MATCH_APP.
 * getType reports the widget as "video", and equals and hashCode build on the superclass versions.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.video;

import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoModel extends MediaWidget {

    private static final Logger LOG = LoggerFactory.getLogger(VideoModel.class);

    private boolean loop2;

    private StartBehavior startBehavior = StartBehavior.STAY_MINIMIZED;

    private StopBehavior stopBehavior = StopBehavior.LEAVE_FULLSCREEN;

    private boolean allowToggle;

    private FullscreenOrientationMode orientationMode = FullscreenOrientationMode.MATCH_APP;

    public FullscreenOrientationMode getOrientationMode() {
        return orientationMode;
    }

    public boolean isLoop2() {
        return loop2;
    }

    public StartBehavior getStartBehavior() {
        return startBehavior;
    }

    public StopBehavior getStopBehavior() {
        return stopBehavior;
    }

    public boolean isAllowToggle() {
        return allowToggle;
    }

    public void setLoop2(boolean loop2) {
        this.loop2 = loop2;
    }

    public void setStartBehavior(StartBehavior startBehavior) {
        this.startBehavior = startBehavior;
    }

    public void setStopBehavior(StopBehavior stopBehavior) {
        this.stopBehavior = stopBehavior;
    }

    public void setAllowToggle(boolean allowToggle) {
        this.allowToggle = allowToggle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Checks superclass equality first, so two videos are equal only if their inherited media
        // fields match too.
        if (!super.equals(o)) return false;

        VideoModel that = (VideoModel) o;

        if (allowToggle != that.allowToggle) return false;
        // Enum constants are single instances, so identity comparison is enough, and two null
        // values count as equal.
        if (startBehavior != that.startBehavior) return false;
        if (stopBehavior != that.stopBehavior) return false;
        return orientationMode == that.orientationMode;
    }

    @Override
    public int hashCode() {
        // Folds the same fields equals compares into the superclass hash using the usual
        // multiplier of 31, with null fields adding 0 and allowToggle adding 1 or 0, so equal
        // models always hash alike.
        int result = super.hashCode();
        result = 31 * result + (startBehavior != null ? startBehavior.hashCode() : 0);
        result = 31 * result + (stopBehavior != null ? stopBehavior.hashCode() : 0);
        result = 31 * result + (orientationMode != null ? orientationMode.hashCode() : 0);
        result = 31 * result + (allowToggle ? 1 : 0);
        return result;
    }

    @Override
    public String getType() {
        return "video";
    }

}
