/*
 * Describes one downloadable file of a project in platform-neutral terms: its optional SHA-1, its
 * game versions and its required dependencies as platform plus project id pairs.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform

/** 平台上项目的一个版本（一个可下载的文件） */
interface PlatformVersion {
    val displayName: String
    val fileName: String
    val downloadUrl: String
    val sha1: String?
    val gameVersions: List<String>

    /** 该版本必需的其它项目 */
    val requiredDependencies: List<PlatformDependency>

    /** 该版本依赖的项目 */
    data class PlatformDependency(
        val platform: Platform,
        val projectId: String
    )
}
