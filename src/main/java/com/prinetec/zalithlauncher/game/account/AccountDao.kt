/*
 * Room DAO for the accounts table. It lists all rows, inserts or replaces by primary key, and
 * deletes by entity.
 */
package com.prinetec.zalithlauncher.game.account

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AccountDao {
    @Query("SELECT * FROM accounts")
    suspend fun getAllAccounts(): List<Account>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAccount(account: Account)

    @Delete
    suspend fun deleteAccount(account: Account)
}
