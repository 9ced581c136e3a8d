/*
 * Answers the Yggdrasil root request by sending the server's root() text as JSON content.
 */
package com.prinetec.zalithlauncher.game.account.offline

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/** 进入 Yggdrasil 服务器后返回的内容 */
internal suspend fun RoutingContext.respondRoot(server: OfflineYggdrasilServer) {
    call.respondText(server.root(), ContentType.Application.Json)
}
