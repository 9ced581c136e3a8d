package com.prinetec.zalithlauncher.game.account.auth_server.data

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

class AuthServerDao_Impl(private val db: RoomDatabase) : AuthServerDao {
    override suspend fun saveServer(server: AuthServer) {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }

    override suspend fun deleteServer(server: AuthServer) {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }

    override suspend fun getServer(baseUrl: String): AuthServer? {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }

    override suspend fun getAllServers(): List<AuthServer> {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
