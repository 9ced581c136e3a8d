/*
 * Holds the base addresses of the services the launcher calls and builds request URLs from them.
 */
package com.prinetec.zalithlauncher.path

/**
 * 启动器访问的外部地址都在这里。[baseUrlOverride] 不为空时，请求改发往该地址下以原主机名开头的路径
 * （测试与本地替身使用），例如 `http://127.0.0.1:8080/meta.fabricmc.net/v2/...`
 */
object UrlManager {
    /**
     * When null, requests go to the real hosts.
     */
    var baseUrlOverride: String? = null

    fun url(realBase: String, path: String = ""): String =
        baseUrlOverride?.let { "$it/${realBase.substringAfter("://")}$path" } ?: (realBase + path)

    const val PISTON_META = "https://piston-meta.mojang.com"
    const val RESOURCES = "https://resources.download.minecraft.net"
    const val FABRIC_META = "https://meta.fabricmc.net"
    const val LEGACY_FABRIC_META = "https://meta.legacyfabric.net"
    const val QUILT_META = "https://meta.quiltmc.org"
    const val BMCLAPI = "https://bmclapi2.bangbang93.com"
    const val FORGE_MAVEN = "https://maven.minecraftforge.net"
    const val NEOFORGE_MAVEN = "https://maven.neoforged.net"
    const val MODRINTH_API = "https://api.modrinth.com"
    const val CURSEFORGE_API = "https://api.curseforge.com"
    const val GITHUB_API = "https://api.github.com"
    const val MINECRAFT_WIKI = "https://minecraft.wiki"
    const val LAUNCHER_UPDATE = "https://update.prinetec.com"
    const val TERRACOTTA = "https://terracotta.prinetec.com"

    /** 启动器最新版本信息 */
    val launcherLatestVersion get() = url(LAUNCHER_UPDATE, "/zalithlauncher/latest.json")
}
