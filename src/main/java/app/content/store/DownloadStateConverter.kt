/*
 * Room converter that stores DownloadState as its upper-case name. Decoding ignores case and maps
 * null or unrecognised text to NONE.
 */
package app.content.store

import androidx.room.TypeConverter
import com.raltalor.purple.android.content.DownloadState

internal class DownloadStateConverter {

    @TypeConverter
    fun encode(checksumType: DownloadState): String {
        return checksumType.name.uppercase()
    }

    @TypeConverter
    fun decode(value: String?): DownloadState {
        return DownloadState.entries.firstOrNull {
            it.name.equals(value, ignoreCase = true)
        } ?: DownloadState.NONE
    }
}
