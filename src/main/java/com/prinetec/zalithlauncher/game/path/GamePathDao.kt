/*
 * Room access to the gamePaths table: read every row, insert a row or replace the one with the
 * same id, and delete a row.
 */
package com.prinetec.zalithlauncher.game.path

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface GamePathDao {
    @Query("SELECT * FROM gamePaths")
    suspend fun getAllPaths(): List<GamePath>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun savePath(path: GamePath)

    @Delete
    suspend fun deletePath(path: GamePath)
}
