package com.prinetec.zalithlauncher.game.download.assets

import android.content.Context
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import java.io.File

/**
 * 将一个资源版本下载到所选的各个游戏版本的 [folderName] 文件夹中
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
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}
