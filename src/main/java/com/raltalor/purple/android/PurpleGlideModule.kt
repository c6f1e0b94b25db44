package com.raltalor.purple.android

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import app.navigation.DrawableResources

class PurpleGlideModule : AppGlideModule() {
    /**
     * Overriding [AppGlideModule.applyOptions] to define the default placeholder for all glide usages
     *
     * @param context App context
     * @param builder Existing global Glide instance builder which call to define defaults
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions(
            RequestOptions().n(DrawableResources.placeholder)
                .o(DrawableResources.placeholder)
                .n0(DrawableResources.placeholder)
                .format(DecodeFormat.PREFER_RGB_565)
                .g()
        )
    }
}
