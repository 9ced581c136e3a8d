/*
 * Serializable body for a username and password login, giving the agent name and version, a client
 * token and whether user details should be returned.
 */
package com.prinetec.zalithlauncher.game.account.auth_server.models

import kotlinx.serialization.Serializable

@Serializable
class AuthRequest(
    var agent: Agent,
    var username: String,
    var password: String,
    var clientToken: String,
    var requestUser: Boolean
) {
    @Serializable
    class Agent(var name: String, var version: Int)
}
