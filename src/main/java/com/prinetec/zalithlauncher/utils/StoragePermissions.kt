/*
 * Checks and requests broad access to shared storage. From Android 11 onward the check reads the
 * all-files-access app-op for this package, and earlier versions check the write permission.
 * checkStoragePermissions runs its action at once when access is held. Otherwise it explains the
 * reason in a dialog and then opens the all-files-access settings page or the runtime permission
 * request. In that second case the action is not run, so callers have to try again after the user
 * grants access.
 */
package com.prinetec.zalithlauncher.utils

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prinetec.zalithlauncher.R

/** 是否可以读写共享存储中的任意文件 */
fun Activity.hasStoragePermissions(): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // 与 Environment.isExternalStorageManager() 相同的判断，按本应用的包名查询
        (getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED
    } else {
        // Before Android 11, the write permission alone counts as storage access.
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

/**
 * 有存储权限时执行 [action]；否则说明原因（Android 11 起用 [message]），确认后请求权限
 */
fun Activity.checkStoragePermissions(title: String, message: String, action: () -> Unit) {
    // When access is already granted, the action runs right away and no dialog is shown.
    if (hasStoragePermissions()) {
        action()
        return
    }
    // Before Android 11 the dialog shows the title again as its message; message is used only from
    // Android 11 onward.
    MaterialAlertDialogBuilder(this)
        .setTitle(title)
        .setMessage(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) message else title)
        .setPositiveButton(R.string.generic_confirm) { _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Opens this app's all-files-access settings page; the result is not watched here.
                startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:$packageName")))
            } else {
                // Asks for read and write with request code 0; the answer arrives through the
                // activity's permission result callback, not here.
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 0)
            }
        }
        .setNegativeButton(R.string.generic_cancel, null)
        .show()
}
