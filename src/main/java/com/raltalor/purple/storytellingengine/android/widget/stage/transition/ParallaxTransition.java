/*
 * Model with only a duration in seconds, which TransitionController fades over like any other
 * model.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

public class ParallaxTransition extends Transition {

    private float duration;

    @Override
    public float getDuration() { return duration; }
    public void setDuration(float duration) { this.duration = duration; }
}
