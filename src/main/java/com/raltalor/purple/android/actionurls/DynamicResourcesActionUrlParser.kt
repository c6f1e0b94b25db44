/*
 * Turns a dynamic-resource action URL into an Options value that says how to show that resource.
 * It takes the path after the resource prefix, a label from the action URL's parameters, and a
 * display mode and bar, logo and control flags from query parameters. Options is Parcelable, so
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.raltalor.purple.android.actionurls

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.raltalor.purple.android.ui.web.DisplayMode

internal object DynamicResourcesActionUrlParser {
    /**
     * Parses an URI for the dynamic resource action url
     *
     * @param defaultTitleBar is visibility of the title bar used if unspecified?
     * @param defaultStatusBar is visibility of the statusbar used if unspecified?
     */
    @JvmStatic
    fun parse(
        actionUrl: ActionUrl,
        defaultTitleBar: Boolean = true,
        defaultStatusBar: Boolean = true
    ): Options {
        val uri = actionUrl.actionUri
        val path = uri.path.orEmpty()
        // If the path lacks the prefix it is kept whole, while "/resource/dynamic/help/faq"
        // becomes "help/faq".
        val cleanPath = path.removePrefix("/resource/dynamic/")
        // An absent label gives null, but a label of another type makes this cast throw.
        val cleanTitle = actionUrl.parameters["label"] as String?
        val displayModeString = uri.getQueryParameter("display_mode") ?: DisplayMode.EMBEDDED.toString()
        // toBoolean is true only for "true" in any case, so a value such as "1" gives false rather
        // than the default.
        val titleBar = uri.getQueryParameter("title_bar")?.toBoolean() ?: defaultTitleBar
        val appLogo = uri.getQueryParameter("app_logo")?.toBoolean() ?: false
        val controls = uri.getQueryParameter("controls")?.toBoolean() ?: false
        val forceStatusBar = uri.getQueryParameter("force_status_bar")?.toBoolean() ?: defaultStatusBar
        // A visible title bar always forces the status bar on, so
        // title_bar=true&force_status_bar=false still gives true.
        val statusBar = titleBar || forceStatusBar
        val displayMode = DisplayMode.fromString(displayModeString)
        return Options(
            path = cleanPath,
            title = cleanTitle,
            displayMode = displayMode,
            titleBar = titleBar,
            appLogo = appLogo,
            controls = controls,
            forceStatusBar = forceStatusBar,
            statusBar = statusBar
        )
    }

    data class Options(
        val path: String,
        val title: String?,
        val displayMode: DisplayMode,
        val titleBar: Boolean,
        val appLogo: Boolean,
        val controls: Boolean,
        val forceStatusBar: Boolean,
        val statusBar: Boolean
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // These writes must stay in the same order as the reads in createFromParcel.
            dest.writeString(path)
            dest.writeString(title)
            // The enum is stored by name and restored with valueOf, so renaming a constant breaks
            // reading older parcels.
            dest.writeString(displayMode.name)
            // Booleans are stored as 1 or 0, and any nonzero int reads back as true.
            dest.writeInt(if (titleBar) 1 else 0)
            dest.writeInt(if (appLogo) 1 else 0)
            dest.writeInt(if (controls) 1 else 0)
            dest.writeInt(if (forceStatusBar) 1 else 0)
            dest.writeInt(if (statusBar) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Options> {

            override fun createFromParcel(parcel: Parcel): Options = Options(
                path = parcel.readString()!!,
                title = parcel.readString(),
                displayMode = DisplayMode.valueOf(parcel.readString()!!),
                titleBar = parcel.readInt() != 0,
                appLogo = parcel.readInt() != 0,
                controls = parcel.readInt() != 0,
                forceStatusBar = parcel.readInt() != 0,
                statusBar = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<Options?> {
                return arrayOfNulls(size)
            }
        }
    }
}
