package com.prinetec.zalithlauncher.game.download.assets.platform

import kotlinx.serialization.Serializable

/** 资源类别，以及它在游戏版本中存放的文件夹 */
@Serializable
enum class PlatformClasses(val versionFolder: VersionFolder) {
    MOD(VersionFolder.MOD),
    MOD_PACK(VersionFolder.MOD_PACK),
    RESOURCE_PACK(VersionFolder.RESOURCE_PACK),
    SAVES(VersionFolder.SAVES),
    SHADERS(VersionFolder.SHADERS);

    enum class VersionFolder(val folderName: String) {
        MOD("mods"),
        MOD_PACK("modpacks"),
        RESOURCE_PACK("resourcepacks"),
        SAVES("saves"),
        SHADERS("shaderpacks")
    }
}
