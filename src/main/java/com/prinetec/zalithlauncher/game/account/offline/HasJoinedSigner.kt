/*
 * Signs a hasJoined string by delegating unchanged to the server's sign.
 */
package com.prinetec.zalithlauncher.game.account.offline

internal fun OfflineYggdrasilServer.hasJoinedSigner(str: String): String {
    return sign(str)
}
