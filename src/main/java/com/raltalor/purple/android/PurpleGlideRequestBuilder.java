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

import load.Key;
import load.Option;
import load.Transformation;
import request.RequestListener;

public class PurpleGlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    PurpleGlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    PurpleGlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> E0(RequestListener<TranscodeType> options) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.E0(options);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> clone() {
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
    public PurpleGlideRequestBuilder<TranscodeType> l() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.l();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> n(int resourceId) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.n(resourceId);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> o(int resourceId) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.o(resourceId);
    }

    public PurpleGlideRequestBuilder<TranscodeType> applyRequestOptions() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.p();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> format(DecodeFormat format) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> S0(RequestListener<TranscodeType> transition) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.S0(transition);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> load(Object model) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> g0() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.g0();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> h0() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.h0();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> i0() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.i0();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> j0() {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.j0();
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> n0(int size) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.n0(size);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> PurpleGlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> signature(Key key) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> w0(float sizeMultiplier) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.w0(sizeMultiplier);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> x0(boolean skipMemoryCache) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.x0(skipMemoryCache);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> B0(Transformation<Bitmap> transformation) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.B0(transformation);
    }

    @Override
    public PurpleGlideRequestBuilder<TranscodeType> D0(boolean isEnabled) {
        return (PurpleGlideRequestBuilder<TranscodeType>) super.D0(isEnabled);
    }
}
