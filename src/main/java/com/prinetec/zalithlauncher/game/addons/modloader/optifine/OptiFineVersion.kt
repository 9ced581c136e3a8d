package com.prinetec.zalithlauncher.game.addons.modloader.optifine

/** OptiFine 的一个版本；[forgeVersion] 为它兼容的 Forge，[downloadUrl] 为其安装包 */
data class OptiFineVersion(val displayName: String, val inherit: String, val fileName: String, val forgeVersion: String?, val downloadUrl: String)
