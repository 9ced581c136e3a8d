package com.prinetec.zalithlauncher.game.version.installed

import java.io.File

/**
 * 已安装的游戏版本，对应 versions/ 下的一个文件夹
 */
class Version(val versionPath: File) {
    fun getVersionName(): String = versionPath.name

    /** 版本文件夹中存在同名 json 才是有效版本 */
    fun isValid(): Boolean = File(versionPath, "${versionPath.name}.json").isFile

    /** 置顶的版本排在列表前面 */
    val isPinned: Boolean get() = File(versionPath, PIN_FILE).exists()

    override fun equals(other: Any?): Boolean = other is Version && other.versionPath == versionPath
    override fun hashCode(): Int = versionPath.hashCode()

    companion object {
        const val PIN_FILE = ".pinned"
    }
}
