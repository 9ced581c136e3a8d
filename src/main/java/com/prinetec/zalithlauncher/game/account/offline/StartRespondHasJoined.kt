/*
 * Answers the hasJoined endpoint with JSON text that the server builds from the incoming call.
 */
package com.prinetec.zalithlauncher.game.account.offline

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/** 进入 hasJoined 端点后返回的内容 */
internal suspend fun RoutingContext.respondHasJoined(server: OfflineYggdrasilServer) {
    call.respondText(server.hasJoined(call), ContentType.Application.Json)
}
