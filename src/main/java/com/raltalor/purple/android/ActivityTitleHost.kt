/*
 * Defines the toolbar and status bar calls an activity offers its screens. Each default method
 * forwards to an abstract one, so an implementer writes only the abstract set.
 */
package com.raltalor.purple.android

import androidx.appcompat.widget.Toolbar
import com.raltalor.purple.android.menu.AppMenuCallbacks

/**
 * An activity whose toolbar, title and status bar its screens set.
 *
 * The screens call the members with bodies; the activity implements the others.
 */
interface ActivityTitleHost {
    fun setToolbarOverlay(toolbarOverlayEnabled: Boolean)

    fun clearToolbarScrolling()

    fun enterImmersiveMode()

    fun exitImmersiveMode()

    fun configureToolbar(showLogo: Boolean, leftAligned: Boolean)

    fun getToolbar(): Toolbar

    fun collapseActionBar()

    fun setToolbarTitle(title: String?)

    fun setActionBarTitle(title: String?) = setToolbarTitle(title)

    fun showTitle(title: String) = setToolbarTitle(title)

    /**
     * The navigation icon is only ever cleared here, never restored; when showNavigationIcon is
     * true the icon stays as it was.
     */
    fun setNavigationTitle(title: String?, showNavigationIcon: Boolean) {
        setToolbarTitle(title)
        if (!showNavigationIcon) {
            getToolbar().navigationIcon = null
        }
    }

    fun applyActionBarLayout() = collapseActionBar()

    /**
     * Does nothing unless the implementer is also an AppMenuCallbacks.
     */
    fun setLockAppMenu(lockAppMenu: Boolean) {
        (this as? AppMenuCallbacks)?.apply { if (lockAppMenu) closeMenu() else refreshMenu() }
    }

    fun hideActionBar() = clearToolbarScrolling()

    fun hideStatusBar() = enterImmersiveMode()

    fun showStatusBar() = exitImmersiveMode()
}
