/*
 * Reports the port the CIO engine actually bound, read from its first resolved connector.
 */
package com.prinetec.zalithlauncher.game.account.offline

import io.ktor.server.cio.CIOApplicationEngine

/**
 * Get the listening port
 * @return the listening port, or null if it could not be resolved
 */
internal suspend fun CIOApplicationEngine.getPort(): Int? {
    return try {
        resolvedConnectors()
            .firstOrNull()
            ?.port
    } catch (e: Exception) {
        // Any resolution failure yields null, same as having no connectors.
        null
    }
}
