package com.raltalor.purple.android

/**
 * An activity whose action bar, title and status bar its screens set.
 */
interface ActivityTitleHost {
    fun setActionBarTitle(title: String?)

    fun setNavigationTitle(title: String?, showNavigationIcon: Boolean)

    fun applyActionBarLayout()

    fun setLockAppMenu(lockAppMenu: Boolean)

    fun hideActionBar()

    fun hideStatusBar()

    fun showStatusBar()

    fun showTitle(title: String)
}
