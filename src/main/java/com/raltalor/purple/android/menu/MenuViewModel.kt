package com.raltalor.purple.android.menu

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface MenuViewModel {
    val activeMenuItem: StateFlow<MenuItem?>
    val dynamicMenuItem: StateFlow<MenuState>
    fun getBadgeCountForTargetUrl(targetUrl: String): Flow<Int>
    fun navigateTo(targetUrl: String)
}
