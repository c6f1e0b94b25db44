package com.raltalor.purple.android.kiosk

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Parameters to open the content of an issue in the reader.
 *
 * @param contentId id of the content (issue) to open
 * @param contentName display name of the content
 * @param isPreview whether the preview of the issue is opened
 * @param pageInfo the page to open first, if not the first page
 * @param trackingConfig how the opening is tracked
 * @param ignoreStorytellingState whether a saved reading state is ignored
 */
data class OpenContentParams(
    val contentId: String,
    val contentName: String?,
    val isPreview: Boolean,
    val pageInfo: InitialPageInfo?,
    val trackingConfig: TrackingConfig,
    val ignoreStorytellingState: Boolean = false,
) : Serializable {

    /**
     * The page to open first: by [id], [alias] or [pageIndex], optionally scrolled to an element.
     */
    data class InitialPageInfo(
        val id: String? = null,
        val alias: String? = null,
        val pageIndex: Int? = null,
        val elementInfo: InitialElementInfo? = null,
    ) : Serializable, Parcelable {

        /**
         * An element of the page to scroll to, aligned in the viewport as [alignment] says.
         */
        data class InitialElementInfo(
            val elementId: String,
            val alignment: ContentElementAlignment,
        ) : Serializable {

            enum class ContentElementAlignment {
                TOP_LEFT,
                TOP_CENTER,
                TOP_RIGHT,
                CENTER_LEFT,
                CENTER_CENTER,
                CENTER_RIGHT,
                BOTTOM_LEFT,
                BOTTOM_CENTER,
                BOTTOM_RIGHT,
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(this)
        }

        companion object CREATOR : Parcelable.Creator<InitialPageInfo> {
            override fun createFromParcel(source: Parcel): InitialPageInfo = source.readSerializable() as InitialPageInfo

            override fun newArray(size: Int): Array<InitialPageInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Tracking of the opened content: the screen/event [source] type and extra [parameters].
     */
    data class TrackingConfig(
        val source: String,
        val parameters: Map<String, String> = emptyMap(),
    ) : Serializable
}
