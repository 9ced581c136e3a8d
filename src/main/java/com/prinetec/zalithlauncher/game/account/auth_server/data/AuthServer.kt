/*
 * Room entity for a saved authentication server, keyed by its base URL, with an optional register
 * value.
 */
package com.prinetec.zalithlauncher.game.account.auth_server.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "servers")
data class AuthServer(
    @PrimaryKey val baseUrl: String,
    var serverName: String,
    var register: String? = null
)
