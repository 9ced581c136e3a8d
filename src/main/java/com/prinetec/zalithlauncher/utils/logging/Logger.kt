/*
 * Writes launcher log lines to logcat under one tag and appends the same text to the launcher log
 * file. Each file entry starts with the time in epoch milliseconds and a one-letter level.
 */
package com.prinetec.zalithlauncher.utils.logging

import android.util.Log
import com.prinetec.zalithlauncher.path.PathManager

/** 启动器日志：写入 logcat，并追加到启动器日志文件（供分享日志使用） */
object Logger {
    /**
     * Every message uses this single logcat tag.
     */
    private const val TAG = "ZalithLauncher"

    /**
     * A failure to write the file is swallowed, so logging never throws and logcat still gets the
     * message.
     */
    private fun append(level: String, msg: String) {
        runCatching { PathManager.FILE_LAUNCHER_LOG.appendText("${System.currentTimeMillis()} $level $msg\n") }
    }

    fun lInfo(msg: String) {
        Log.i(TAG, msg)
        append("I", msg)
    }

    /**
     * The stack trace is appended after a newline, so one error entry spans several lines of the
     * file.
     */
    fun lError(msg: String, t: Throwable) {
        Log.e(TAG, msg, t)
        append("E", "$msg\n${Log.getStackTraceString(t)}")
    }
}
