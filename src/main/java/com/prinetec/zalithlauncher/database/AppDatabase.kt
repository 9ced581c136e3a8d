/*
 * Room database of the launcher. It exposes DAOs for accounts, auth servers and game paths, and
 * keeps one cached instance tied to the application context.
 */
package com.prinetec.zalithlauncher.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.prinetec.zalithlauncher.game.account.AccountDao
import com.prinetec.zalithlauncher.game.account.auth_server.data.AuthServerDao
import com.prinetec.zalithlauncher.game.path.GamePathDao

/**
 * 启动器数据库，实现见 AppDatabase_Impl
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun accountDao(): AccountDao
    abstract fun authServerDao(): AuthServerDao
    abstract fun gamePathDao(): GamePathDao

    companion object {
        @Volatile
        private var instance: Pair<Context, AppDatabase>? = null

        /** 每个应用 Context 一个数据库实例 */
        fun getInstance(context: Context): AppDatabase = synchronized(this) {
            val app = context.applicationContext
            // The cache is keyed by the application context. A different application context
            // builds a new database and replaces the cached pair. The synchronized block stops two
            // callers from building at once.
            instance?.takeIf { it.first === app }?.second
                ?: Room.databaseBuilder(app, AppDatabase::class.java, "launcher.db").build().also { instance = app to it }
        }
    }
}
