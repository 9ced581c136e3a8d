package com.prinetec.zalithlauncher.game.path

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

class GamePathDao_Impl(private val db: RoomDatabase) : GamePathDao {
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
