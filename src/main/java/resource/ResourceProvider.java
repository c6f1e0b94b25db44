/*
 * Holds a typeface cache and an asset loader for one storytelling engine, both given by the
 * caller. The map is stored as the reference passed in, so providers built with the same map share
 * its cached fonts.
 */
package resource;

import android.graphics.Typeface;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import java.util.Map;

/**
 * Fonts and other assets for one engine.
 */
public class ResourceProvider {

    private final StorytellingEngine engine;
    private final Map<String, Typeface> typefaceCache;
    private final AssetLoader assetLoader;

    public ResourceProvider(StorytellingEngine engine, Map<String, Typeface> typefaceCache, AssetLoader assetLoader) {
        this.engine = engine;
        this.typefaceCache = typefaceCache;
        this.assetLoader = assetLoader;
    }
}
