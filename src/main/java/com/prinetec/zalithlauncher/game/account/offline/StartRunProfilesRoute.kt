package com.prinetec.zalithlauncher.game.account.offline

import io.ktor.server.routing.RoutingContext

/**
 * Serves the profiles endpoint for this server through runCatched.
 */
internal suspend fun OfflineYggdrasilServer.runProfilesRoute(context: RoutingContext) {
    // The labelled this passes the server, not the lambda's receiver.
    context.runCatched { respondProfiles(this@runProfilesRoute) }
}
