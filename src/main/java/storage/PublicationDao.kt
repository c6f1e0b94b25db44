package storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PublicationDao {

    @Query("SELECT * FROM publications")
    fun getAll(): List<Publication>

    @Insert
    fun insert(publications: List<Publication>)

    /** Deletes all publications, and with them their issues and settings. */
    @Query("DELETE FROM publications")
    fun deleteAll()
}
