/*
 * Room converter for the optional failure cause, where null maps to null in both directions and
 * other values are stored as upper-case names.
 */
package app.content.store

import androidx.room.TypeConverter
import com.raltalor.purple.android.content.manager.database.DownloadFailureCause

internal class FailureCauseConverter {

    @TypeConverter
    fun encode(failureCause: DownloadFailureCause?): String? {
        return failureCause?.name?.uppercase()
    }

    @TypeConverter
    fun decode(value: String?): DownloadFailureCause? {
        return value?.let {
            // first throws NoSuchElementException when a non-null stored value matches no
            // DownloadFailureCause entry.
            DownloadFailureCause.entries.first { failureCause ->
                failureCause.name.equals(value, ignoreCase = true)
            }
        }
    }
}
