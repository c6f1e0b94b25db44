/*
 * Callbacks on an engine's creation, readiness, loading start and end, destruction, errors and
 * stopping; only onEngineStopped has a default, and it does nothing.
 */
package com.raltalor.purple.storytellingengine.android;

public interface EngineListener {

    void onEngineCreated(StorytellingEngine engine);

    void onEngineReady(StorytellingEngine engine);

    void onLoadingStarted(String filename, StorytellingEngine engine);

    void onEngineLoaded(StorytellingEngine engine);

    void onEngineDestroyed(StorytellingEngine engine);

    void onEngineError(String filename, Throwable throwable);

    default void onEngineStopped(StorytellingEngine engine) {
    }
}
