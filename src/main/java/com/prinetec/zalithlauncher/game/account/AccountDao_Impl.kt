/*
 * Implements AccountDao with prepared statements run through performSuspending on the given
 * RoomDatabase. A read maps each row's twelve columns by position into an Account and converts the
 * skin model through Converters. A save binds the same twelve columns in the same order with
 * INSERT OR REPLACE, so an existing uniqueUUID is overwritten. A delete matches on uniqueUUID
 * alone. Every statement is closed in finally, even when stepping throws.
 */
package com.prinetec.zalithlauncher.game.account

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import com.prinetec.zalithlauncher.database.Converters
import kotlin.reflect.KClass

/** 对 accounts 表的读写；皮肤模型经 Converters 存为名称 */
class AccountDao_Impl(private val __db: RoomDatabase) : AccountDao {
    private val __converters = Converters()

    override suspend fun getAllAccounts(): List<Account> = performSuspending(__db, true, false) { _connection ->
        val _stmt = _connection.prepare(
            "SELECT `uniqueUUID`, `accessToken`, `clientToken`, `username`, `profileId`, `refreshToken`, `xUid`, `otherBaseUrl`, `otherAccount`, `otherPassword`, `accountType`, `skinModelType` FROM accounts"
        )
        try {
            val _result = mutableListOf<Account>()
            // Columns 6 to 10 are the nullable fields, so an SQL NULL there becomes null instead
            // of being read as text.
            fun text(index: Int) = if (_stmt.isNull(index)) null else _stmt.getText(index)
            // step moves to the next row and returns false after the last one, so this loop covers
            // every row.
            while (_stmt.step()) {
                _result.add(
                    Account(
                        _stmt.getText(0), _stmt.getText(1), _stmt.getText(2), _stmt.getText(3), _stmt.getText(4), _stmt.getText(5),
                        text(6), text(7), text(8), text(9), text(10), __converters.toSkinModelType(_stmt.getText(11))
                    )
                )
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    override suspend fun saveAccount(account: Account) = performSuspending(__db, false, true) { _connection ->
        val _stmt = _connection.prepare(
            "INSERT OR REPLACE INTO `accounts` (`uniqueUUID`,`accessToken`,`clientToken`,`username`,`profileId`,`refreshToken`,`xUid`,`otherBaseUrl`,`otherAccount`,`otherPassword`,`accountType`,`skinModelType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
        )
        try {
            // Values are bound in column order to 1-based parameters, and a null value binds SQL
            // NULL.
            listOf(
                account.uniqueUUID, account.accessToken, account.clientToken, account.username, account.profileId, account.refreshToken,
                account.xUid, account.otherBaseUrl, account.otherAccount, account.otherPassword, account.accountType,
                __converters.fromSkinModelType(account.skinModelType)
            ).forEachIndexed { index, value -> value?.let { _stmt.bindText(index + 1, it) } ?: _stmt.bindNull(index + 1) }
            _stmt.step()
        } finally {
            _stmt.close()
        }
        // The block ends with Unit so the method returns Unit as the interface declares.
        Unit
    }

    override suspend fun deleteAccount(account: Account) = performSuspending(__db, false, true) { _connection ->
        val _stmt = _connection.prepare("DELETE FROM `accounts` WHERE `uniqueUUID` = ?")
        try {
            // Only the primary key is used, so the other fields of account do not affect which row
            // is deleted.
            _stmt.bindText(1, account.uniqueUUID)
            _stmt.step()
        } finally {
            _stmt.close()
        }
        Unit
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
