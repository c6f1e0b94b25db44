/*
 * Binds an app_menu XML element to a header, navigation entries and a footer.
 */
package com.raltalor.purple.android.menu

import com.raltalor.purple.android.commons.bundle.Navigation
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Non-strict parsing skips unknown content, inline navigation entries sit directly under app_menu
 * with no wrapper, and missing parts keep their defaults.
 */
@Root(strict = false, name = "app_menu")
data class AppMenuDto @JvmOverloads constructor(

    @field: Element(required = false, name = "navigationHeader")
    var navigationHeader: NavigationContainer? = null,

    @field: ElementList(required = false, inline = true, name = "navigation")
    var navigation: MutableList<Navigation> = ArrayList<Navigation>(),

    @field: Element(required = false, name = "navigationFooter")
    var navigationFooter: NavigationContainer? = null)
