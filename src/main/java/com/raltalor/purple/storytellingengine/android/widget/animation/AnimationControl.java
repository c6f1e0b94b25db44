package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.view.View;

/**
 * A widget animation that can be attached to the widget view, started, paused and sought.
 */
public interface AnimationControl {

    void attachTo(View view);

    void start();

    void pause();

    void seekTo(long timeMs);

    void setSpeed(float speed);

    boolean isRunning();
}
