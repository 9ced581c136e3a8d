/*
 * Signs profile data by delegating unchanged to the server's sign method.
 */
package com.prinetec.zalithlauncher.game.account.offline

internal fun OfflineYggdrasilServer.profileSigner(data: String): String {
    return sign(data)
}
