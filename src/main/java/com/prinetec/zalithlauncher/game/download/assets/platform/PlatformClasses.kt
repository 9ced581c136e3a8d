/*
 * Ties each asset class to its folder inside a game version, its CurseForge class id and its
 * Modrinth project type. The companion lookups map a platform's value back to a class, and a null
 * Modrinth type limits a class to CurseForge.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform

import kotlinx.serialization.Serializable

/** 资源类别：它在游戏版本中存放的文件夹，以及在 CurseForge、Modrinth 上的类别 */
@Serializable
enum class PlatformClasses(val versionFolder: VersionFolder, val curseForgeClassId: Int, val modrinthType: String?) {
    MOD(VersionFolder.MOD, 6, "mod"),
    MOD_PACK(VersionFolder.MOD_PACK, 4471, "modpack"),
    RESOURCE_PACK(VersionFolder.RESOURCE_PACK, 12, "resourcepack"),
    SAVES(VersionFolder.SAVES, 17, null),
    SHADERS(VersionFolder.SHADERS, 6552, "shader");

    /** 可以搜索该类别的平台；Modrinth 没有存档 */
    val platforms: List<Platform> get() = if (modrinthType == null) listOf(Platform.CURSEFORGE) else Platform.entries

    enum class VersionFolder(val folderName: String) {
        MOD("mods"),
        MOD_PACK("modpacks"),
        RESOURCE_PACK("resourcepacks"),
        SAVES("saves"),
        SHADERS("shaderpacks")
    }

    companion object {
        fun fromCurseForge(classId: Int?) = entries.firstOrNull { it.curseForgeClassId == classId }
        /**
         * Returns the first class whose type equals the argument, so a null argument yields SAVES,
         * the only class with a null type.
         */
        fun fromModrinth(type: String?) = entries.firstOrNull { it.modrinthType == type }
    }
}
