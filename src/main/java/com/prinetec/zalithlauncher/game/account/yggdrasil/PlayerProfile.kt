/*
 * Player profile with id, name and a cape list that defaults to empty; each cape carries id,
 * state, URL and optional alias.
 */
package com.prinetec.zalithlauncher.game.account.yggdrasil

/**
 * 玩家档案
 */
data class PlayerProfile(
    val id: String,
    val name: String,
    val capes: List<Cape> = emptyList()
) {
    data class Cape(
        val id: String,
        val state: String,
        val url: String,
        val alias: String?
    )
}
