/*
 * Room access to the storages table: it looks a storage up by id (null if there is none), lists
 * them all, and adds one or overwrites it by key.
 */
package com.raltalor.purple.android.content.manager.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StorageDao {

    @Query("SELECT * FROM storages WHERE id = :id")
    suspend fun getStorage(id: String): Storage?

    @Query("SELECT * FROM storages")
    suspend fun getStorages(): List<Storage>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(storage: Storage)
}
