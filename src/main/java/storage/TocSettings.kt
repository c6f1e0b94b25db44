/*
 * Room entity for toc_settings, one row per publication keyed by publication_id, which is both the
 * primary key and a cascade-deleting foreign key. The foreign key check is deferred to commit, so
 * a row may be inserted before its publication within one transaction.
 */
package storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.raltalor.purple.android.catalog.db.catalog.CatalogPublicationTocStyle

/**
 * How the table of contents of a publication's issues looks (table `toc_settings`, see `Migration8To9`).
 */
@Entity(
    tableName = "toc_settings",
    foreignKeys = [
        ForeignKey(
            entity = Publication::class,
            parentColumns = ["id"],
            childColumns = ["publication_id"],
            onDelete = ForeignKey.CASCADE,
            deferred = true,
        ),
    ],
)
data class TocSettings(
    @PrimaryKey @ColumnInfo(name = "publication_id") val publicationId: String,
    @ColumnInfo(name = "page_labels_enabled") val pageLabelsEnabled: Boolean?,
    val style: CatalogPublicationTocStyle?,
)
