package com.prinetec.zalithlauncher.path

import android.content.Context
import java.io.File

/**
 * 启动器自己的文件夹
 */
object PathManager {
    /** 应用的私有文件夹 */
    lateinit var DIR_FILES: File
        private set

    /** 默认的游戏目录 */
    val DIR_DEFAULT_GAME: File get() = File(DIR_FILES, ".minecraft")

    /** 临时文件 */
    val DIR_CACHE: File get() = File(DIR_FILES, "cache")

    fun refreshPaths(context: Context) {
        DIR_FILES = context.getExternalFilesDir(null) ?: context.filesDir
    }
}
