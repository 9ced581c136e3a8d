/*
 * Derives the launcher's folders from one base folder that refreshPaths sets, preferring
 * app-specific external storage and falling back to internal files. Each path is a getter, so it
 * follows a later refreshPaths call; reading one before the first call throws, because DIR_FILES
 * is lateinit.
 */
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

    /** Java 运行时 */
    val DIR_MULTIRT: File get() = File(DIR_FILES, "java_runtimes")

    /** 控制布局 */
    val DIR_CONTROL_LAYOUTS: File get() = File(DIR_FILES, "control_layouts")

    /** 启动器日志 */
    val FILE_LAUNCHER_LOG: File get() = File(DIR_FILES, "launcher_log.txt")

    /** 临时文件 */
    val DIR_CACHE: File get() = File(DIR_FILES, "cache")

    fun refreshPaths(context: Context) {
        DIR_FILES = context.getExternalFilesDir(null) ?: context.filesDir
    }
}
