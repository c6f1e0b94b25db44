package com.raltalor.purple.android

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

class PurpleGlideModule : AppGlideModule() {
    /**
     * Overriding [AppGlideModule.applyOptions] to define the default placeholder for all glide usages
     *
     * @param context App context
     * @param builder Existing global Glide instance builder which call to define defaults
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions(
            RequestOptions().error(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .format(DecodeFormat.PREFER_RGB_565)
                .disallowHardwareConfig()
        )
    }
}
