package com.raltalor.purple.android.menu

internal class PurpleAppMenuManagerLaunchActiveAppMenuEntryFlowClosure : suspend (AppMenu, String?) -> MenuItem? {
    // Picks the first entry whose target matches the given value, ignoring case
    override suspend fun invoke(menu: AppMenu, title: String?): MenuItem? =
        menu.entries.firstOrNull { it.targetUrl.equals(title, ignoreCase = true) }
}
