/*
 * Holds one sampled player's name and id as serializable strings.
 */
package com.prinetec.zalithlauncher.game.version.multiplayer

import kotlinx.serialization.Serializable

@Serializable
data class PlayerSample(
    val name: String,
    val id: String
)
