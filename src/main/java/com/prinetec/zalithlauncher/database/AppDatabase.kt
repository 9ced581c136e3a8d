package com.prinetec.zalithlauncher.database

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
}
