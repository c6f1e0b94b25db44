/*
 * Callbacks told when a widget starts playing and stops playing.
 */
package com.raltalor.purple.storytellingengine.android;

public interface EngineLifecycle {

    void onWidgetStartPlaying();

    void onWidgetStopPlaying();
}
