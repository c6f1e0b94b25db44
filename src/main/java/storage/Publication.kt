package storage

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raltalor.purple.android.catalog.db.catalog.PublicationType

/**
 * A publication of the catalog, as the catalog database keeps it.
 */
@Entity(tableName = "publications")
data class Publication(
    @PrimaryKey val id: String,
    val name: String,
    val type: PublicationType,
    val properties: Map<String, String>,
)
