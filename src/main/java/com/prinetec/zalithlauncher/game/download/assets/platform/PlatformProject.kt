/*
 * Declares the project view that both platforms' models implement, including a class lookup that
 * falls back to the caller's default.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform

/** 平台上的一个项目 */
interface PlatformProject {
    val platform: Platform
    val projectId: String
    val title: String
    val summary: String

    /** 项目的类别，无法判断时为 [defaultClasses] */
    fun platformClasses(defaultClasses: PlatformClasses): PlatformClasses
}
