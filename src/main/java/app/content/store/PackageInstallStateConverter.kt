/*
 * Room converter that stores PackageInstallState as its upper-case name. Decoding ignores case but
 * has no fallback value.
 */
package app.content.store

import androidx.room.TypeConverter
import com.raltalor.purple.android.content.PackageInstallState

internal class PackageInstallStateConverter {

    @TypeConverter
    fun encode(checksumType: PackageInstallState): String {
        return checksumType.name.uppercase()
    }

    @TypeConverter
    fun decode(value: String?): PackageInstallState {
        // first throws NoSuchElementException when the stored text is null or matches no entry.
        return PackageInstallState.entries.first {
            it.name.equals(value, ignoreCase = true)
        }
    }
}
