/*
 * Enumerates the asset platforms with their display names and maps each to a drawable; the
 * exhaustive when forces a drawable case for any new entry.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform

import androidx.annotation.DrawableRes
import com.prinetec.zalithlauncher.R
import kotlinx.serialization.Serializable

/** 资源平台 */
@Serializable
enum class Platform(val displayName: String) {
    CURSEFORGE("CurseForge"),
    MODRINTH("Modrinth");

    @DrawableRes
    fun getDrawable(): Int = when (this) {
        CURSEFORGE -> R.drawable.img_platform_curseforge
        MODRINTH -> R.drawable.img_platform_modrinth
    }
}
