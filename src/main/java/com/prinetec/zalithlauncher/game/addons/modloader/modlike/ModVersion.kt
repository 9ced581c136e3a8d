package com.prinetec.zalithlauncher.game.addons.modloader.modlike

/** Fabric API 一类模组的一个版本，安装时下载到版本的 mods 文件夹 */
data class ModVersion(val displayName: String, val versionNumber: String, val fileName: String, val fileUrl: String)
