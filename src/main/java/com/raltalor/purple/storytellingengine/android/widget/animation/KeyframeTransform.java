package com.raltalor.purple.storytellingengine.android.widget.animation;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

import styles.Interpolator;

/**
 * One key frame: its time (rotation), timing function (name), alpha (scale), transform, pivot and style.
 */
public class KeyframeTransform extends BaseEngineHost {

    private float rotation;
    private String name;
    private float scale;
    private Frame frame;
    private float pivotX;
    private float pivotY;
    private Interpolator interpolator;

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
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
