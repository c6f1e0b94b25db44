package com.raltalor.purple.storytellingengine.android;

/**
 * What the widgets of an engine share while it shows a page: whether widgets load their content lazily (only while
 * in view, the engine's read only mode) and the prefetcher that makes content files available ahead of use.
 */
public class EngineSession {

    private final StorytellingEngine engine;

    public EngineSession(StorytellingEngine engine) {
        this.engine = engine;
    }

    public StorytellingEngine getEngine() {
        return engine;
    }

    public boolean isLazyLoadingEnabled() {
        return engine.getConfig().isReadOnly();
    }

    public Prefetcher getPrefetcher() {
        return filename -> engine.getConfig().getContentProvider().preload(filename);
    }

    /**
     * Makes a content file available locally before it is needed.
     */
    public interface Prefetcher {
        void prefetch(String filename);
    }
}
