/*
 * Returns image drawables for content files, cached in an LRU cache keyed by source and requested
 * size, so one file asked for at two sizes is decoded and cached twice. On a miss it decodes a
 * downsampled bitmap from the engine's content provider and caches it; a failed decode returns
 * null and caches nothing.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import image.ImageDrawable;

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

    /**
     * Loads the image file {@code source} of the content, decoded at about the given size, from the cache or the
     * engine's content provider.
     *
     * @return the image, or null if it cannot be read
     */
    public Drawable loadDrawable(String source, int width, int height) throws NoSuchAlgorithmException {
        String key = cacheKey(source, width, height);
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            bitmap = decode(source, width, height);
            if (bitmap == null) {
                return null;
            }
            bitmapCache.put(key, bitmap);
        }
        return new ImageDrawable(engine.getHost().getContext().getResources(), bitmap);
    }

    private Bitmap decode(String source, int width, int height) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The first pass reads only the image dimensions; the stream is then closed and
            // reopened because decoding consumed it.
            try (InputStream in = engine.getConfig().getContentProvider().open(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            // Doubles the sample size while the image halved once more still covers the target:
            // 2000x1000 asked at 400x300 stops at 2, since the next step gives 500x250, and
            // decodes to 1000x500. A width or height of 0 or less keeps full size.
            while (width > 0 && height > 0
                    && bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            try (InputStream in = engine.getConfig().getContentProvider().open(source)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String cacheKey(String source, int width, int height) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest((source + "@" + width + "x" + height).getBytes(StandardCharsets.UTF_8));
        // Hex of the MD5 of "source@WxH"; BigInteger drops leading zeros, so keys vary in length.
        return new BigInteger(1, hash).toString(16);
    }
}
