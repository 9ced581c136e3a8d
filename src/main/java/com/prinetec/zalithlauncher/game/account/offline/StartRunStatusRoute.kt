/*
 * Serves the status endpoint for this server through runCatched.
 */
package com.prinetec.zalithlauncher.game.account.offline

import io.ktor.server.routing.RoutingContext

internal suspend fun OfflineYggdrasilServer.runStatusRoute(context: RoutingContext) {
    // The labelled this passes the server, not the lambda's receiver.
    context.runCatched { respondStatus(this@runStatusRoute) }
}
