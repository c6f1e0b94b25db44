/*
 * Pushes a fragment's toolbar settings onto its hosting activity when asked, and again whenever
 * the parent fragment manager's back stack becomes empty. The host supplies the config, and the
 * activity is driven only through whichever of ActivityTitleHost and AppMenuCallbacks it
 * implements. register starts back-stack listening and unregister stops it.
 */
package com.raltalor.purple.android.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.raltalor.purple.android.ActivityTitleHost
import com.raltalor.purple.android.menu.AppMenuCallbacks
import mu.KLogging

class ActionBarDelegate(
    private val fragment: Fragment,
    private val actionBarDelegateHost: ActionBarDelegateHost,
) : FragmentManager.OnBackStackChangedListener {

    companion object : KLogging()

    /**
     * Hosts that don't override actionBarConfig return null, which makes every update do nothing.
     */
    interface ActionBarDelegateHost {
        val actionBarConfig: ToolbarConfig?
            get() = null
    }

    @Suppress("ComplexMethod")
    private fun updateActionBar() {
        val config = actionBarDelegateHost.actionBarConfig
        if (config != null) {
            logger.debug { "Got config: $config" }
            val activity = fragment.activity
            if (activity is ActivityTitleHost) {
                // A hidden action bar skips the title, layout and menu-lock calls, but the status
                // bar handling below still runs.
                if (config.isVisible) {
                    activity.setActionBarTitle(config.customTitle)
                    activity.setNavigationTitle(config.customTitle, config.showMainMenu)
                    activity.applyActionBarLayout()
                    activity.setLockAppMenu(config.disableAppMenu)
                } else {
                    activity.hideActionBar()
                }
                if (!config.showStatusBar) {
                    activity.hideStatusBar()
                } else {
                    activity.showStatusBar()
                }
            }
            // Runs separately from the title-host branch, so an activity that implements both
            // interfaces gets both sets of calls.
            if (activity is AppMenuCallbacks) {
                if (!config.disableAppMenu) {
                    activity.refreshMenu()
                } else {
                    activity.closeMenu()
                }
                if (config.showMainMenu) {
                    activity.showMenu()
                } else {
                    activity.hideMenu()
                }
            }
        }
    }

    fun refreshActionBar() {
        updateActionBar()
    }

    /**
     * Pair with unregister, because until then the parent fragment manager keeps a reference to
     * this delegate.
     */
    fun register(savedInstanceState: Bundle?) {
        fragment.parentFragmentManager.addOnBackStackChangedListener(this)
    }

    fun unregister() {
        fragment.parentFragmentManager.removeOnBackStackChangedListener(this)
    }

    fun reapplyActionBar() {
        updateActionBar()
    }

    override fun onBackStackChanged() {
        // Reapplies only when the stack becomes empty, for example when the last entry is popped
        // and the count goes from 1 to 0. Changes that leave entries on the stack do nothing.
        if (fragment.parentFragmentManager.backStackEntryCount == 0) {
            updateActionBar()
        }
    }
}
