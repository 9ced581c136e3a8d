package com.prinetec.zalithlauncher.game.account.offline

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/**
 * 为离线账号提供皮肤的本地 Yggdrasil 服务器
 */
class OfflineYggdrasilServer {
    fun sign(data: String): String {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }

    fun root(): String {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }

    fun status(): String {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }

    fun hasJoined(call: ApplicationCall): String {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }

    suspend fun profiles(call: ApplicationCall): String {
        TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
    }
}

/** 执行路由，出错时回复 500 */
suspend fun RoutingContext.runCatched(block: suspend RoutingContext.() -> Unit) {
    runCatching { block() }.onFailure {
        call.respondText(it.message ?: it.toString(), status = HttpStatusCode.InternalServerError)
    }
}
