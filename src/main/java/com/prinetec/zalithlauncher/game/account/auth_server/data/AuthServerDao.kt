/*
 * Room access for saved authentication servers, with suspending save, delete, lookup by base URL
 * and list-all queries.
 */
package com.prinetec.zalithlauncher.game.account.auth_server.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AuthServerDao {
    /**
     * Saving a server whose baseUrl is already stored replaces that row, so this also acts as an
     * update.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun saveServer(server: AuthServer)

    @Delete
    suspend fun deleteServer(server: AuthServer)

    /**
     * Returns null when no row has this base URL.
     */
    @Query("SELECT * FROM servers WHERE baseUrl = :baseUrl")
    suspend fun getServer(baseUrl: String): AuthServer?

    @Query("SELECT * FROM servers")
    suspend fun getAllServers(): List<AuthServer>
}
