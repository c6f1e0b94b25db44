package com.raltalor.purple.storytellingengine.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the engines of an activity (their widget views take its context) and holds what they share: executors and caches.
 */
public final class EngineFactory {

    private static EngineFactory instance;

    private final Context context;
    private final IssueContentExecutors executors = new IssueContentExecutors();
    private final Map<String, StorytellingEngine> engines = new HashMap<>();
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Map<String, String> stylesheets = new HashMap<>();
    private final Map<String, Typeface> typefaceCache = new HashMap<>();

    private EngineFactory(Context context) {
        this.context = context;
    }

    public static synchronized EngineFactory getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new EngineFactory(context);
        }
        return instance;
    }

    /**
     * @return the size up to which (in both dimensions) a popup is a small window rather than full screen: the
     * shorter side of the display, which a view that fills the screen exceeds in its other dimension
     */
    public static int getSmallWindowSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public StorytellingEngine create(EngineConfig config) {
        StorytellingEngineImpl engine = new StorytellingEngineImpl(this, config);
        engines.put(config.getId(), engine);
        EngineListener listener = config.getEngineListener();
        if (listener != null) {
            listener.onEngineCreated(engine);
        }
        return engine;
    }

    public void releaseEngine(String id) {
        engines.remove(id);
    }

    public Context getContext() {
        return context;
    }

    public IssueContentExecutors getExecutors() {
        return executors;
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }

    public Map<String, String> getStylesheets() {
        return stylesheets;
    }

    public Map<String, Typeface> getTypefaceCache() {
        return typefaceCache;
    }
}
