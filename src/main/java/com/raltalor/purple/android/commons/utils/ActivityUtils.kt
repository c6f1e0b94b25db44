package com.raltalor.purple.android.commons.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.net.Uri
import androidx.annotation.ColorInt
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import color.darken
import com.raltalor.purple.android.R
import com.raltalor.purple.android.ui.TransitionType
import mu.KotlinLogging

object ActivityUtils {
    private val logger = KotlinLogging.logger {}

    /**
     * opens the given URL in a `CustomTabs` browser
     */
    fun openExternalUrl(
        activity: Activity?,
        url: String?,
        vararg flags: Int
    ): Boolean {
        return try {
            val intent = CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(activity!!, R.color.presenter_custom_tabs))
                .setShowTitle(true)
                .build()

            if (flags.isNotEmpty()) {
                flags.forEach { intent.intent.addFlags(it) }
            }

            intent.launchUrl(activity, Uri.parse(url))

            true
        } catch (e: ActivityNotFoundException) {
            logger.warn { "Could not open url: ${e.message}" }
            false
        }
    }

    /**
     * Sets the status bar color to a darker shade of the given color.
     *
     * @param baseColor the color of the [Toolbar][androidx.appcompat.widget.Toolbar].
     */
    fun applyStatusBarColor(activity: Activity, @ColorInt baseColor: Int) {
        val darker = baseColor.darken(0.8f)
        activity.window.statusBarColor = darker
    }

    /**
     * Returns the resource animation id of the given [TransitionType], or -1 if there is none.
     */
    fun getTransitionAnimation(transitionType: TransitionType?): Int {
        return when (transitionType) {
            TransitionType.SLIDE_IN_LEFT -> R.anim.presenter_slide_in_left
            TransitionType.SLIDE_IN_RIGHT -> R.anim.presenter_slide_in_right
            TransitionType.SLIDE_IN_TOP -> R.anim.presenter_slide_in_top
            TransitionType.SLIDE_IN_BOTTOM -> R.anim.presenter_slide_in_bottom
            TransitionType.FADE -> android.R.anim.fade_out
            TransitionType.NONE -> -1
            else -> -1
        }
    }
}
