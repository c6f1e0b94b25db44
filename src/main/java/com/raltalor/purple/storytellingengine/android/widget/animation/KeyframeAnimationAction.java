/*
 * Describes one key frame animation, which AnimationFactory turns into one animator on the widget
 * view.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A key frame animation: duration in seconds, timing function, loop and its key frames.
 */
public class KeyframeAnimationAction extends BaseAction {

    /**
     * Seconds; AnimationFactory multiplies by 1000 to get milliseconds.
     */
    private double duration;
    private String timingFunction;
    /**
     * Kept as text; only "true", in any case, makes AnimationFactory loop it.
     */
    private String loop;
    private final List<KeyframeTransform> keyframes = new ArrayList<>();

    public double getDuration() { return duration; }
    public void setDuration(double duration) { this.duration = duration; }
    public String getTimingFunction() { return timingFunction; }
    public void setTimingFunction(String timingFunction) { this.timingFunction = timingFunction; }
    public String getLoop() { return loop; }
    public void setLoop(String loop) { this.loop = loop; }
    /**
     * Returns the live list in adding order; AnimationFactory builds one key frame per entry.
     */
    public List<KeyframeTransform> getKeyframes() { return keyframes; }
    public void addKeyframe(KeyframeTransform keyframe) { keyframes.add(keyframe); }
}
