package com.prinetec.zalithlauncher.utils

import android.app.Activity

/**
 * 有存储权限时执行 [action]，否则说明原因并请求权限
 */
fun Activity.checkStoragePermissions(title: String, message: String, action: () -> Unit) {
    TODO("Versions manage and game paths")
}
