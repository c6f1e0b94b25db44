/*
 * Room access to the issue_assets table: it reads one issue's assets and inserts lists of them.
 */
package storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AssetDao {

    @Query("SELECT * FROM issue_assets WHERE issueId = :issueId")
    fun getIssueAssets(issueId: String): List<IssueAsset>

    @Insert
    fun insert(assets: List<IssueAsset>)
}
