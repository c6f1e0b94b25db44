/*
 * Room access to the issues table: it loads every issue and inserts lists of issues.
 */
package storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface IssueDao {

    @Query("SELECT * FROM issues")
    fun getAll(): List<Issue>

    @Insert
    fun insert(issues: List<Issue>)
}
