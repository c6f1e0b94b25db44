/*
 * Plain Room result class with the same fields as PackageFile but no entity annotation.
 * toPackageFile in ContentFiles copies it field by field into a PackageFile.
 */
package app.content.store

import androidx.room.ColumnInfo
import com.raltalor.purple.android.content.FileState
import com.raltalor.purple.android.content.manager.database.ChecksumType

data class PackageFileWithState(
    val bundleId: String,
    val path: String,
    val size: Long,
    val priority: Int,
    val checksum: String? = null,
    @ColumnInfo(defaultValue = "NONE")
    val checksumType: ChecksumType = ChecksumType.NONE,
    val state: FileState,
    @ColumnInfo(defaultValue = "FALSE")
    val metadataFile: Boolean,
)
