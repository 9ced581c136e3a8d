/*
 * Downloads a resource file once into memory and, as a background task, writes a copy into a
 * chosen folder of each selected game version. downloadBytes does the fetch and the optional SHA-1
 * check. downloadSingleForVersions reports progress per copy, hands each placed copy to
 * onFileCancelled when cancelled, and passes other errors to submitError instead of throwing.
 */
package com.prinetec.zalithlauncher.game.download.assets

import android.content.Context
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.coroutine.TaskSystem
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.download.DownloadFailedException
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import java.io.File

/** 下载 [url] 的内容；状态码不成功或 SHA-1 不符时抛出 [DownloadFailedException] */
suspend fun downloadBytes(url: String, sha1: String? = null): ByteArray {
    val response = GLOBAL_CLIENT.get(url)
    if (!response.status.isSuccess()) throw DownloadFailedException(url)
    // The whole body is held in memory; with sha1 null no check is made, and a given sha1 must
    // equal sha1Of's text exactly.
    return response.bodyAsBytes().also { if (sha1 != null && GameInstaller.sha1Of(it) != sha1) throw DownloadFailedException(url) }
}

/**
 * 在后台任务中下载一个资源版本，放入所选各游戏版本的 [folderName] 文件夹。
 * 每放好一份调用 [onFileCopied]；任务被取消时，对已放好的每份调用 [onFileCancelled]；失败交给 [submitError]
 */
fun downloadSingleForVersions(
    context: Context,
    platformVersion: PlatformVersion,
    selectedGameVersions: List<String>,
    folderName: String,
    onFileCopied: (suspend (File, File) -> Unit)? = null,
    onFileCancelled: ((File, File) -> Unit)? = null,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit
) {
    val title = context.getString(R.string.download_assets_install_progress_downloading, platformVersion.fileName)
    TaskSystem.submitTask(title) { task ->
        val placed = mutableListOf<Pair<File, File>>()
        try {
            val bytes = downloadBytes(platformVersion.downloadUrl, platformVersion.sha1)
            selectedGameVersions.forEachIndexed { index, versionName ->
                val folder = File(Version(File(VersionsManager.versionsHome, versionName)).getGameDir(), folderName).apply { mkdirs() }
                val file = File(folder, platformVersion.fileName)
                // writeBytes replaces any file of the same name already in the folder.
                file.writeBytes(bytes)
                placed += file to folder
                onFileCopied?.invoke(file, folder)
                // With three versions progress goes 1/3, 2/3, then 1; an empty list writes nothing
                // and never sets progress.
                task.progress = (index + 1f) / selectedGameVersions.size
            }
        } catch (e: CancellationException) {
            // This catch must stay before the Exception one, since CancellationException is an
            // Exception; rethrowing lets the task end as cancelled.
            placed.forEach { (file, folder) -> onFileCancelled?.invoke(file, folder) }
            throw e
        } catch (e: Exception) {
            // Copies placed before the failure stay on disk.
            submitError(ErrorViewModel.ThrowableMessage(context.getString(R.string.download_assets_install_failed), e.getMessageOrToString()))
        }
    }
}
