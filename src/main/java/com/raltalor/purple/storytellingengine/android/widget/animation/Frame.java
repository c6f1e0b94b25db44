/*
 * Holds the transform of one key frame: rotation about three axes, scale and translation.
 * AnimationFactory copies its rotation, scale and translation into the view's ROTATION, SCALE_X,
 * SCALE_Y, TRANSLATION_X and TRANSLATION_Y properties.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

/**
 * The {@code <transform>} of a key frame.
 */
public class Frame {

    private float rotationX;
    private float rotationY;
    private float rotation;
    /**
     * Default 0, so a transform that leaves scale unset shrinks the view to nothing at that key,
     * unlike a key frame with no transform at all, which AnimationFactory treats as scale 1.
     */
    private float scaleX;
    private float scaleY;
    /**
     * Whole numbers, widened to float when used as view translation.
     */
    private int translationX;
    private int translationY;

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        this.rotationX = rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public int getTranslationX() {
        return translationX;
    }

    public void setTranslationX(int translationX) {
        this.translationX = translationX;
    }

    public int getTranslationY() {
        return translationY;
    }

    public void setTranslationY(int translationY) {
        this.translationY = translationY;
    }
}
