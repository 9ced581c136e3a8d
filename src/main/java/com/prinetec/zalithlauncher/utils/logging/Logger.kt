package com.prinetec.zalithlauncher.utils.logging

import android.util.Log

object Logger {
    private const val TAG = "ZalithLauncher"

    fun lInfo(msg: String) {
        Log.i(TAG, msg)
    }

    fun lError(msg: String, t: Throwable) {
        Log.e(TAG, msg, t)
    }
}
