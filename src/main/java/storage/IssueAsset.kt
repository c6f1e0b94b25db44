package storage

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.raltalor.purple.android.catalog.db.catalog.CatalogIssueContentType

/**
 * A resource of an issue: an asset or a content bundle, with the [url] and [version] it is downloaded from.
 */
@Entity(
    tableName = "issue_assets",
    primaryKeys = ["issueId", "id"],
    foreignKeys = [ForeignKey(entity = Issue::class, parentColumns = ["id"], childColumns = ["issueId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("issueId")],
)
data class IssueAsset(
    val id: String,
    val issueId: String,
    val url: String,
    val version: Int,
    val contentType: CatalogIssueContentType,
)
