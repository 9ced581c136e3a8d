package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge

/** Forge 的一个版本，[installerUrl] 为其安装器 */
data class ForgeVersion(val versionName: String, val inherit: String, val releaseTime: String, val installerUrl: String)
