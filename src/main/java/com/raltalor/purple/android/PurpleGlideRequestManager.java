package com.raltalor.purple.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import request.RequestOptions;

public class PurpleGlideRequestManager extends RequestManager {

    public PurpleGlideRequestManager(Glide glide, Lifecycle requestTracker, RequestManagerTreeNode treeNode, Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @Override
    public synchronized PurpleGlideRequestManager k(RequestOptions defaultOptions) {
        return (PurpleGlideRequestManager) super.k(defaultOptions);
    }

    @Override
    public <ResourceType> PurpleGlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new PurpleGlideRequestBuilder<>(p, this, resourceClass, q);
    }

    @Override
    public PurpleGlideRequestBuilder<Bitmap> m() {
        return (PurpleGlideRequestBuilder<Bitmap>) super.m();
    }

    @Override
    public PurpleGlideRequestBuilder<Drawable> n() {
        return (PurpleGlideRequestBuilder<Drawable>) super.n();
    }

    @Override
    public PurpleGlideRequestBuilder<Drawable> load(Uri uri) {
        return (PurpleGlideRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public PurpleGlideRequestBuilder<Drawable> load(Object model) {
        return (PurpleGlideRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Always apply options as GlideRequestOptions.
     */
    @Override
    protected void y(RequestOptions toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.y(toSet);
        } else {
            super.y(new GlideRequestOptions().a(toSet));
        }
    }
}
