package com.prinetec.zalithlauncher.game.download.assets.platform

/** 平台上项目的一个版本 */
interface PlatformVersion {
    /** 该版本依赖的项目 */
    data class PlatformDependency(
        val platform: Platform,
        val projectId: String
    )
}
