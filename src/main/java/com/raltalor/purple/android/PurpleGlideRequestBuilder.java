/*
 * Narrows the return type of Glide's RequestBuilder chain methods to PurpleGlideRequestBuilder, so
 * callers can keep chaining without casts. Every method after the constructors calls a base method
 * and casts its result. The cast holds because the base methods return either this builder or a
 * copy made through clone, and Object.clone keeps the runtime class. PurpleGlideRequestManager
 * creates these builders through its as method.
 */
package com.raltalor.purple.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;

public class PurpleGlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Takes its Glide setup from another builder while targeting a new transcode class; it is
     * package-private, so only code in this package creates builders this way.
     */
    PurpleGlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Builds directly from Glide and a request manager; PurpleGlideRequestManager.as uses this
     * constructor.
     */
    PurpleGlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> options) {
        // addListener adds to any listeners already set, unlike listener further down.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.addListener(options);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder's options and returns the result typed as
        // this class.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> clone() {
        // The cast holds because cloning starts from Object.clone, which keeps the runtime class.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> dontAnimate() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> error(int resourceId) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> encodeQuality(int resourceId) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.encodeQuality(resourceId);
    }

    public PurpleGlideRequestBuilder<TranscodeType> applyRequestOptions() {
        // Applies only fitCenter, which scales the image to fit within the target while keeping
        // its aspect ratio.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> format(DecodeFormat format) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> transition) {
        // Unlike addListener, this replaces any listeners set earlier with the given one.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.listener(transition);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> load(Object model) {
        // load(Object) takes any model Glide can resolve; the Uri overload above only narrows the
        // argument type.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * The optional transformations apply only to resource types that have a matching
     * transformation and skip the rest instead of failing.
     */
    @Override
    public PurpleGlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Width and height are in pixels and make Glide load at that exact size instead of the
     * target's size.
     */
    @Override
    public PurpleGlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> placeholder(int size) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.placeholder(size);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> PurpleGlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // The type parameter Y ties the option to its value type, so a mismatched value does not
        // compile.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> signature(Key key) {
        // The key becomes part of the cache key, so changing it makes Glide treat the load as a
        // different resource.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // The multiplier scales the target size before loading; Glide rejects values outside 0 to
        // 1 with an IllegalArgumentException.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // Passing true makes the load bypass Glide's memory cache; the disk cache is set
        // separately through diskCacheStrategy.
        return (PurpleGlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> useAnimationPool(boolean isEnabled) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.useAnimationPool(isEnabled);
    }
}
