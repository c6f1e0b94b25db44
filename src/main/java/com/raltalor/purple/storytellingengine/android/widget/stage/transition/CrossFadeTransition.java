/*
 * Model of a cross fade with a duration in seconds and an offset; only the duration is read by
 * TransitionController's fade.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

public class CrossFadeTransition extends Transition {

    private float duration;
    private float offset;

    @Override
    public float getDuration() { return duration; }
    public void setDuration(float duration) { this.duration = duration; }
    public float getOffset() { return offset; }
    public void setOffset(float offset) { this.offset = offset; }
}
