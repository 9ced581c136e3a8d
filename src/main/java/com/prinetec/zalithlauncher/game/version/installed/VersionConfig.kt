/*
 * Keeps per-version launch overrides as JSON in the version's folder. load decodes the file with
 * GLOBAL_JSON and returns an all-default VersionConfig when the file is missing or cannot be
 * parsed. save overwrites the file with the encoded config.
 */
package com.prinetec.zalithlauncher.game.version.installed

import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import kotlinx.serialization.Serializable
import java.io.File

/**
 * 版本自己的设置，保存在版本文件夹的 [FILE_NAME] 中；留空（或 0）的项在启动时使用全局设置
 */
@Serializable
data class VersionConfig(
    val javaRuntime: String = "",
    val ramAllocation: Int = 0,
    val jvmArgs: String = "",
    val customInfo: String = "",
    val autoJoinServerIp: String = "",
    val summary: String = ""
) {
    companion object {
        const val FILE_NAME = "ZalithVersion.json"

        fun load(version: Version): VersionConfig = File(version.versionPath, FILE_NAME).takeIf { it.isFile }
            ?.let { runCatching { GLOBAL_JSON.decodeFromString(serializer(), it.readText()) }.getOrNull() } ?: VersionConfig()

        fun save(version: Version, config: VersionConfig) {
            File(version.versionPath, FILE_NAME).writeText(GLOBAL_JSON.encodeToString(serializer(), config))
        }
    }
}
