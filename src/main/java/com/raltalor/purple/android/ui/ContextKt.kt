package com.raltalor.purple.android.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * The [Activity] the [context] belongs to, or `null` if there is none.
 */
fun findActivity(context: Context?): Activity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is Activity) {
            return current
        }
        current = current.baseContext
    }
    return null
}
