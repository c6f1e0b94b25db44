/*
 * Models menu entries as a closed hierarchy: Dynamic entries carry an optional label, target URL,
 * access value and two icon URLs, and compare by those five values.
 */
package com.raltalor.purple.android.menu

sealed class MenuItem(
    open val label: String? = null,
    open val targetUrl: String? = null,
    open val access: String? = null,
) {
    data class Dynamic(
        override val label: String? = null,
        override val targetUrl: String? = null,
        override val access: String? = null,
        val iconUrl: String? = null,
        val activeIconUrl: String? = null,
    ) : MenuItem(label, targetUrl, access)

    /**
     * A single shared instance with no label or access, only the fixed settings target URL.
     */
    object SettingsMenuItem : MenuItem(targetUrl = "purple://app/settings/open")
}
