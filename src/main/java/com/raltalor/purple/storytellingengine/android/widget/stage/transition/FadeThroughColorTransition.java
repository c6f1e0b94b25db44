/*
 * Models a scene transition that fades through a colour, keeping the fade times and colour as set
 * and deriving its total length from them.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

public class FadeThroughColorTransition extends Transition {

    private float fadeInTime;
    private float fadeOutTime;
    private String color;

    /**
     * The two fade times add up, in seconds: fading in 0.5 and out 0.3 gives 0.8.
     */
    @Override
    public float getDuration() { return fadeInTime + fadeOutTime; }
    public float getFadeInTime() { return fadeInTime; }
    public void setFadeInTime(float fadeInTime) { this.fadeInTime = fadeInTime; }
    public float getFadeOutTime() { return fadeOutTime; }
    public void setFadeOutTime(float fadeOutTime) { this.fadeOutTime = fadeOutTime; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
}
