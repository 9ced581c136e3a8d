/*
 * Stores and reads authentication servers in the servers table through Room's SQLite driver API.
 * Each method prepares one statement, binds its arguments, steps it and closes it in a finally
 * block inside performSuspending; writes run as not read-only and in a transaction, reads as
 * read-only without one.
 */
package com.prinetec.zalithlauncher.game.account.auth_server.data

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/** 对 servers 表的读写 */
class AuthServerDao_Impl(private val __db: RoomDatabase) : AuthServerDao {
    /**
     * Column indices follow the SELECT order baseUrl, serverName, register; only register may be
     * NULL, and a NULL there becomes null rather than text.
     */
    private fun read(_stmt: SQLiteStatement) = AuthServer(
        _stmt.getText(0),
        _stmt.getText(1),
        if (_stmt.isNull(2)) null else _stmt.getText(2)
    )

    /**
     * INSERT OR REPLACE replaces a row that conflicts on a uniqueness constraint instead of
     * failing; bind indices start at 1.
     */
    override suspend fun saveServer(server: AuthServer) = performSuspending(__db, false, true) { _connection ->
        val _stmt = _connection.prepare("INSERT OR REPLACE INTO `servers` (`baseUrl`,`serverName`,`register`) VALUES (?,?,?)")
        try {
            _stmt.bindText(1, server.baseUrl)
            _stmt.bindText(2, server.serverName)
            // A null register is stored as SQL NULL, which read() turns back into null.
            server.register?.let { _stmt.bindText(3, it) } ?: _stmt.bindNull(3)
            _stmt.step()
        } finally {
            _stmt.close()
        }
        Unit
    }

    /**
     * Matches on baseUrl alone; the other fields of server are ignored, and a missing row leaves
     * the table unchanged.
     */
    override suspend fun deleteServer(server: AuthServer) = performSuspending(__db, false, true) { _connection ->
        val _stmt = _connection.prepare("DELETE FROM `servers` WHERE `baseUrl` = ?")
        try {
            _stmt.bindText(1, server.baseUrl)
            _stmt.step()
        } finally {
            _stmt.close()
        }
        Unit
    }

    override suspend fun getServer(baseUrl: String): AuthServer? = performSuspending(__db, true, false) { _connection ->
        val _stmt = _connection.prepare("SELECT `baseUrl`, `serverName`, `register` FROM servers WHERE baseUrl = ?")
        try {
            _stmt.bindText(1, baseUrl)
            // Only the first matching row is read; null when none matches.
            if (_stmt.step()) read(_stmt) else null
        } finally {
            _stmt.close()
        }
    }

    override suspend fun getAllServers(): List<AuthServer> = performSuspending(__db, true, false) { _connection ->
        val _stmt = _connection.prepare("SELECT `baseUrl`, `serverName`, `register` FROM servers")
        try {
            val _result = mutableListOf<AuthServer>()
            // There is no ORDER BY, so the list follows SQLite's row order; an empty table gives
            // an empty list.
            while (_stmt.step()) _result.add(read(_stmt))
            _result
        } finally {
            _stmt.close()
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
