/*
 * Returns Glide's request manager for a view, cast to PurpleGlideRequestManager; any other manager
 * type throws ClassCastException.
 */
package com.raltalor.purple.android;

import android.view.View;

import com.bumptech.glide.Glide;

public final class ViewGlideHelper {

    private ViewGlideHelper() {
    }

    public static PurpleGlideRequestManager getGlideManager(View view) {
        return (PurpleGlideRequestManager) Glide.with(view);
    }
}
