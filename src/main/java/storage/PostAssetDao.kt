/*
 * An empty Room DAO: it declares no queries or operations.
 */
package storage

import androidx.room.Dao

@Dao
interface PostAssetDao
