package com.raltalor.purple.android;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import load.Key;
import load.Option;
import load.Transformation;
import options.RequestOptions;

/**
 * Request options whose chained calls keep returning this subclass.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideRequestOptions a(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions f(Class<?> clazz) {
        return (GlideRequestOptions) super.f(clazz);
    }

    @Override
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    @Override
    public GlideRequestOptions k(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.k(strategy);
    }

    @Override
    public GlideRequestOptions l() {
        return (GlideRequestOptions) super.l();
    }

    @Override
    public GlideRequestOptions m(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.m(strategy);
    }

    @Override
    public GlideRequestOptions n(int resourceId) {
        return (GlideRequestOptions) super.n(resourceId);
    }

    @Override
    public GlideRequestOptions o(int quality) {
        return (GlideRequestOptions) super.o(quality);
    }

    @Override
    public GlideRequestOptions q(DecodeFormat format) {
        return (GlideRequestOptions) super.q(format);
    }

    @Override
    public GlideRequestOptions g0() {
        return (GlideRequestOptions) super.g0();
    }

    @Override
    public GlideRequestOptions h0() {
        return (GlideRequestOptions) super.h0();
    }

    @Override
    public GlideRequestOptions i0() {
        return (GlideRequestOptions) super.i0();
    }

    @Override
    public GlideRequestOptions j0() {
        return (GlideRequestOptions) super.j0();
    }

    @Override
    public GlideRequestOptions m0(int width, int height) {
        return (GlideRequestOptions) super.m0(width, height);
    }

    @Override
    public GlideRequestOptions n0(int resourceId) {
        return (GlideRequestOptions) super.n0(resourceId);
    }

    @Override
    public GlideRequestOptions o0(Priority priority) {
        return (GlideRequestOptions) super.o0(priority);
    }

    @Override
    public <Y> GlideRequestOptions u0(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.u0(option, value);
    }

    @Override
    public GlideRequestOptions v0(Key key) {
        return (GlideRequestOptions) super.v0(key);
    }

    @Override
    public GlideRequestOptions w0(float sizeMultiplier) {
        return (GlideRequestOptions) super.w0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions x0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.x0(skipMemoryCache);
    }

    @Override
    public GlideRequestOptions y0(Resources.Theme theme) {
        return (GlideRequestOptions) super.y0(theme);
    }

    @Override
    public GlideRequestOptions B0(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.B0(transformation);
    }

    @Override
    public GlideRequestOptions D0(boolean isRequired) {
        return (GlideRequestOptions) super.D0(isRequired);
    }
}
