/*
 * Answers the status endpoint by sending the server's status() text as JSON content.
 */
package com.prinetec.zalithlauncher.game.account.offline

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/** 进入 status 端点后返回的内容 */
internal suspend fun RoutingContext.respondStatus(server: OfflineYggdrasilServer) {
    call.respondText(server.status(), ContentType.Application.Json)
}
