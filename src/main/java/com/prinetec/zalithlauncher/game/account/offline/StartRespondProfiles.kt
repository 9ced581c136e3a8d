/*
 * Answers the profiles endpoint with JSON text that the server builds from the incoming call.
 */
package com.prinetec.zalithlauncher.game.account.offline

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/** 进入 profiles 端点后返回的内容 */
internal suspend fun RoutingContext.respondProfiles(server: OfflineYggdrasilServer) {
    call.respondText(server.profiles(call), ContentType.Application.Json)
}
