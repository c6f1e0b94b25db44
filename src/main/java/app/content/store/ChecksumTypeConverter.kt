/*
 * Room converter that stores ChecksumType as its upper-case enum name. Decoding matches names
 * case-insensitively, and null or unrecognised text becomes NONE instead of failing.
 */
package app.content.store

import androidx.room.TypeConverter
import com.raltalor.purple.android.content.manager.database.ChecksumType

internal class ChecksumTypeConverter {

    @TypeConverter
    fun encode(checksumType: ChecksumType): String {
        return checksumType.name.uppercase()
    }

    @TypeConverter
    fun decode(value: String?): ChecksumType {
        return ChecksumType.entries.firstOrNull {
            it.name.equals(value, ignoreCase = true)
        } ?: ChecksumType.NONE
    }
}
