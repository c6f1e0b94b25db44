/*
 * Room access to toc_settings, with a single operation: inserting lists of settings.
 */
package storage

import androidx.room.Dao
import androidx.room.Insert

@Dao
interface TocSettingsDao {

    @Insert
    fun insert(settings: List<TocSettings>)
}
