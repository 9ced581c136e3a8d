package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge

/** NeoForge 的一个版本，[installerUrl] 为其安装器 */
data class NeoForgeVersion(val versionName: String, val inherit: String, val isBeta: Boolean, val installerUrl: String)
