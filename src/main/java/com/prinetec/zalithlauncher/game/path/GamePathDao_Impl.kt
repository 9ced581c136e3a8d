/*
 * Implements GamePathDao with explicit SQL on Room's connection. Each call runs through
 * performSuspending, and each statement is closed in finally even if stepping throws. The read
 * runs read-only outside a transaction, and the writes run inside one.
 */
package com.prinetec.zalithlauncher.game.path

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import kotlin.reflect.KClass

/** 对 gamePaths 表的读写 */
class GamePathDao_Impl(private val __db: RoomDatabase) : GamePathDao {
    override suspend fun getAllPaths(): List<GamePath> = performSuspending(__db, true, false) { _connection ->
        val _stmt = _connection.prepare("SELECT `id`, `title`, `path` FROM gamePaths")
        try {
            val _result = mutableListOf<GamePath>()
            // step returns true once per row; columns are read by position in the SELECT order id,
            // title, path.
            while (_stmt.step()) {
                _result.add(GamePath(_stmt.getText(0), _stmt.getText(1), _stmt.getText(2)))
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    override suspend fun savePath(path: GamePath) = performSuspending(__db, false, true) { _connection ->
        val _stmt = _connection.prepare("INSERT OR REPLACE INTO `gamePaths` (`id`,`title`,`path`) VALUES (?,?,?)")
        try {
            _stmt.bindText(1, path.id)
            _stmt.bindText(2, path.title)
            _stmt.bindText(3, path.path)
            _stmt.step()
        } finally {
            _stmt.close()
        }
        Unit
    }

    override suspend fun deletePath(path: GamePath) = performSuspending(__db, false, true) { _connection ->
        val _stmt = _connection.prepare("DELETE FROM `gamePaths` WHERE `id` = ?")
        try {
            _stmt.bindText(1, path.id)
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
