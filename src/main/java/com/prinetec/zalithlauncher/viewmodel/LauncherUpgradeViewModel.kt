/*
 * Checks on demand whether a newer launcher build is published. It fetches a RemoteVersion,
 * compares its versionCode with the installed package's long version code, and keeps a newer one
 * in latestVersion.
 */
package com.prinetec.zalithlauncher.viewmodel

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.AndroidViewModel
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.UrlManager
import com.prinetec.zalithlauncher.upgrade.TooFrequentOperationException
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable

/**
 * 启动器更新检查
 */
class LauncherUpgradeViewModel(application: Application) : AndroidViewModel(application) {
    /** 远程的最新版本信息 */
    @Serializable
    data class RemoteVersion(
        val versionCode: Long,
        val versionName: String,
        val downloadUrl: String = ""
    )

    /** 最近一次检查发现的新版本 */
    var latestVersion: RemoteVersion? = null
        private set

    private var lastCheckTime = 0L

    /**
     * 手动检查更新：有新版本时调用 [launcherUpdateConsumer]，已是最新时调用 [noUpdateTask]；
     * 无法获取远程信息时返回 false；距上次检查不足 [CHECK_INTERVAL] 时抛出 [TooFrequentOperationException]
     */
    suspend fun checkManually(
        launcherUpdateConsumer: suspend (RemoteVersion) -> Unit,
        noUpdateTask: suspend () -> Unit
    ): Boolean {
        val now = System.currentTimeMillis()
        // The time is recorded before the request, so a failed fetch also counts. For example,
        // after a check at 0 ms, a call at 3,000 ms throws and a call at 5,000 ms runs.
        if (now - lastCheckTime < CHECK_INTERVAL) throw TooFrequentOperationException()
        lastCheckTime = now

        // Network errors, parse errors and non-success statuses all become null here. That makes
        // the method return false without calling either callback.
        val remote = runCatching {
            val response = GLOBAL_CLIENT.get(UrlManager.launcherLatestVersion)
            if (response.status.isSuccess()) response.body<RemoteVersion>() else null
        }.getOrNull() ?: return false

        val context = getApplication<Application>()
        val current = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        // Only a strictly higher versionCode counts as an update; an equal or lower code goes to
        // noUpdateTask.
        if (remote.versionCode > current) {
            latestVersion = remote
            launcherUpdateConsumer(remote)
        } else {
            noUpdateTask()
        }
        return true
    }

    companion object {
        const val CHECK_INTERVAL = 5_000L
    }
}
