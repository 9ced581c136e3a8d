package com.prinetec.zalithlauncher.game.addons.modloader.modlike

/** Fabric API 一类模组的版本 */
data class ModVersion(val displayName: String, val versionNumber: String, val fileUrl: String)
