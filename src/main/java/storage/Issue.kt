/*
 * Room entity for the issues table. Each row belongs to a publication through publicationId, and
 * deleting that publication deletes its issues by cascade; the index on publicationId serves that
 * foreign key. purchasedBy and properties are not plain column types, so Room needs type
 * converters for them.
 */
package storage

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.raltalor.purple.android.catalog.db.catalog.CatalogPurchaseOption

/**
 * An issue of a publication of the catalog, as the catalog database keeps it (table `issues`, see
 * `Version_1_2_AddOnDeleteCascade`).
 */
@Entity(
    tableName = "issues",
    foreignKeys = [ForeignKey(entity = Publication::class, parentColumns = ["id"], childColumns = ["publicationId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("publicationId")],
)
data class Issue(
    @PrimaryKey val id: String,
    val version: Int,
    val name: String,
    val alias: String?,
    val externalId: String?,
    val contentLength: Long,
    val publicationDate: Long,
    val productId: String?,
    val isPurchasable: Boolean,
    val isPurchased: Boolean,
    val purchasedBy: Set<CatalogPurchaseOption>,
    val isComingSoon: Boolean,
    val deleteOnLogout: Boolean,
    val properties: Map<String, String>,
    val publicationId: String,
)
