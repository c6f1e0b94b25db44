/*
 * Makes Glide requests started through this manager return PurpleGlideRequestBuilder, and keeps
 * its request options as GlideRequestOptions. The as method creates the subclass builder directly;
 * asBitmap, asDrawable and the load overloads call base versions that build through as, so their
 * casts hold.
 */
package com.raltalor.purple.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.bumptech.glide.request.RequestOptions;

public class PurpleGlideRequestManager extends RequestManager {

    public PurpleGlideRequestManager(Glide glide, Lifecycle requestTracker, RequestManagerTreeNode treeNode, Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @Override
    public synchronized PurpleGlideRequestManager applyDefaultRequestOptions(RequestOptions defaultOptions) {
        // Keeps the synchronized modifier of the base method; the cast holds because the base
        // method returns this manager.
        return (PurpleGlideRequestManager) super.applyDefaultRequestOptions(defaultOptions);
    }

    @Override
    public <ResourceType> PurpleGlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // glide and context are fields inherited from RequestManager; every typed builder of this
        // manager starts here.
        return new PurpleGlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public PurpleGlideRequestBuilder<Bitmap> asBitmap() {
        return (PurpleGlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public PurpleGlideRequestBuilder<Drawable> asDrawable() {
        return (PurpleGlideRequestBuilder<Drawable>) super.asDrawable();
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
    protected void setRequestOptions(RequestOptions toSet) {
        // Options that are already GlideRequestOptions are passed on as given; any other
        // RequestOptions are copied onto a new GlideRequestOptions, so later builders see the
        // subclass type.
        if (toSet instanceof GlideRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(toSet));
        }
    }
}
