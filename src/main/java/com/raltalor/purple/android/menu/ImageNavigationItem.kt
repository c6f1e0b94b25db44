/*
 * Describes an image menu item read from XML attributes: source URL, optional background color,
 * height and padding.
 */
package com.raltalor.purple.android.menu

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * URL and height are required attributes, and unknown attributes are ignored; omitted padding
 * defaults to 16 top and bottom and 0 at both sides.
 */
@Root(strict = false)
data class ImageNavigationItem(

    @field: Attribute(required = true, name = "URL")
    var url: String? = null,

    @field: Attribute(required = false, name = "backgroundColor")
    var backgroundColor: String? = null,

    @field: Attribute(required = true, name = "height")
    var height: Float = 0f,

    @field: Attribute(required = false, name = "paddingLeft")
    var paddingLeft: Float = 0f,

    @field: Attribute(required = false, name = "paddingTop")
    var paddingTop: Float = 16f,

    @field: Attribute(required = false, name = "paddingRight")
    var paddingRight: Float = 0f,

    @field: Attribute(required = false, name = "paddingBottom")
    var paddingBottom: Float = 16f) : MenuConstants()
