/*
 * Room entity for package_assets, with one row per file path inside a bundle, keyed by bundleId
 * and path. Each row points to a PackageBundle through bundleId. Deleting that bundle cascades and
 * removes its files, and the bundleId index serves both lookups by bundle and the foreign key
 * check.
 */
package app.content.store

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.raltalor.purple.android.content.FileState
import com.raltalor.purple.android.content.manager.database.ChecksumType
import com.raltalor.purple.android.content.manager.database.PackageBundle

@Entity(
    tableName = "package_assets",
    primaryKeys = [
        "bundleId",
        "path",
    ],
    indices = [
        Index(
            value = ["bundleId"],
        ),
    ],
    foreignKeys = [
        ForeignKey(
            entity = PackageBundle::class,
            parentColumns = [
                "bundleId",
            ],
            childColumns = [
                "bundleId",
            ],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
data class PackageFile(
    val bundleId: String,
    val path: String,
    val size: Long,
    val state: FileState,
    val priority: Int = 0,
    @ColumnInfo(defaultValue = "FALSE")
    val metadataFile: Boolean = false,
    val checksum: String? = null,
    @ColumnInfo(defaultValue = "NONE")
    val checksumType: ChecksumType = ChecksumType.NONE,
) {
    /**
     * An empty companion, which gives extensions a target on PackageFile.Companion.
     */
    companion object
}
