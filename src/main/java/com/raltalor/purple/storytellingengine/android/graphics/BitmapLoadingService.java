package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

/**
 * Loads and caches the bitmaps of an engine.
 */
public class BitmapLoadingService {

    private final LruCache<String, Bitmap> bitmapCache;
    private final StorytellingEngine engine;

    public BitmapLoadingService(LruCache<String, Bitmap> bitmapCache, StorytellingEngine engine) {
        this.bitmapCache = bitmapCache;
        this.engine = engine;
    }
}
