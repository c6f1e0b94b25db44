/*
 * Room converter that stores FileState as its upper-case name. Decoding is case-insensitive, and
 * null or unknown text falls back to MISSING.
 */
package app.content.store

import androidx.room.TypeConverter
import com.raltalor.purple.android.content.FileState

internal class FileStateConverter {

    @TypeConverter
    fun encode(fileState: FileState): String {
        return fileState.name.uppercase()
    }

    @TypeConverter
    fun decode(value: String?): FileState {
        return FileState.entries.firstOrNull {
            it.name.equals(value, ignoreCase = true)
        } ?: FileState.MISSING
    }
}
