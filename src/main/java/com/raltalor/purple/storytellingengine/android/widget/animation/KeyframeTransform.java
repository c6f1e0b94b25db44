/*
 * Holds one key frame of an animation: its place in time, alpha, transform, pivot, timing function
 * and interpolator. AnimationFactory reads the key time, alpha and transform from it.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

import styles.Interpolator;

/**
 * One key frame: its time, timing function, alpha, transform, pivot and style.
 */
public class KeyframeTransform extends BaseEngineHost {

    /**
     * A fraction of the duration that AnimationFactory clamps to 0 to 1, so 0.5 of a 2 second
     * animation falls at 1000 ms.
     */
    private float keyTime;
    private String timingFunction;
    /**
     * Default 0, so a key frame that never gets an alpha makes the view fully transparent at that
     * time.
     */
    private float alpha;
    /**
     * May stay null; AnimationFactory then uses rotation 0, scale 1 and translation 0.
     */
    private Frame frame;
    private float pivotX;
    private float pivotY;
    private Interpolator interpolator;

    public float getKeyTime() {
        return keyTime;
    }

    public void setKeyTime(float keyTime) {
        this.keyTime = keyTime;
    }

    public String getTimingFunction() {
        return timingFunction;
    }

    public void setTimingFunction(String timingFunction) {
        this.timingFunction = timingFunction;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Frame getFrame() {
        return frame;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
