/*
 * Deserializes an XML element with Simple XML, collecting its inline "image" children as
 * ImageNavigationItem objects in items.
 */
package com.raltalor.purple.android.menu

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.ElementListUnion
import org.simpleframework.xml.Root

/**
 * Non-strict parsing skips unmatched XML content, and with required = false items keeps its empty
 * default when no image entries appear.
 */
@Root(strict = false)
data class NavigationContainer @JvmOverloads constructor(

    @field: ElementListUnion(
            ElementList(entry = "image", type = ImageNavigationItem::class, inline = true, required = false))
    var items: List<MenuConstants> = ArrayList<MenuConstants>()
)
