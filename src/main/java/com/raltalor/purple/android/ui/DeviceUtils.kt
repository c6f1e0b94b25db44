package com.raltalor.purple.android.ui

import android.content.Context
import android.content.res.Configuration

object DeviceUtils {
    /**
     * A device is a tablet when its screen is at least "large".
     */
    fun isTablet(context: Context?): Boolean {
        val screenLayout = context?.resources?.configuration?.screenLayout ?: return false
        return (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
