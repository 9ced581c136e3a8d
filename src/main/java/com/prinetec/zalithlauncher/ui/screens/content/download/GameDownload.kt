package com.prinetec.zalithlauncher.ui.screens.content.download

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller

/** 游戏安装的状态 */
sealed interface GameInstallOperation {
    data object None : GameInstallOperation
    data class WarningForNotification(val info: GameDownloadInfo) : GameInstallOperation
    data class WarningForMobileData(val info: GameDownloadInfo) : GameInstallOperation
    data object Install : GameInstallOperation
    data class Error(val th: Throwable) : GameInstallOperation
    data object Success : GameInstallOperation
}

class GameDownloadViewModel : ViewModel() {
    var installOperation: GameInstallOperation by mutableStateOf(GameInstallOperation.None)

    var installer: GameInstaller? = null
        private set

    /** 检查版本名：为空或已存在时返回错误提示 */
    val versionNameErrorCheck: (String) -> String? = { TODO("Download section and game install: version list, mod-loader addons, install with progress, errors and success") }

    fun install(context: Context, info: GameDownloadInfo, onInstallStart: () -> Unit, onInstallEnd: () -> Unit) {
        TODO("Download section and game install: version list, mod-loader addons, install with progress, errors and success")
    }

    fun cancel() {
        TODO("Download section and game install: version list, mod-loader addons, install with progress, errors and success")
    }
}
