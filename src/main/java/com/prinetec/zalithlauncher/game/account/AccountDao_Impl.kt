package com.prinetec.zalithlauncher.game.account

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

class AccountDao_Impl(private val db: RoomDatabase) : AccountDao {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
