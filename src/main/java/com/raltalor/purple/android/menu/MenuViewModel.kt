/*
 * Declares the menu contract: observable active item and dynamic menu state, a badge-count stream
 * per target URL, and navigation to a possibly null target.
 */
package com.raltalor.purple.android.menu

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface MenuViewModel {
    fun getActiveMenuItem(): StateFlow<MenuItem?>
    fun getDynamicMenuItem(): StateFlow<AppMenu>
    fun getBadgeCountForTargetUrl(targetUrl: String): Flow<Int>
    fun navigateTo(targetUrl: String?)
}
