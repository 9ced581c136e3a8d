/*
 * Holds the state of one game install for the UI. install creates a GameInstaller, sets
 * installOperation to Install, runs the installer on the IO dispatcher in viewModelScope, and ends
 * in Success or Error. cancel stops the running job and drops both the job and the installer
 * references.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    /**
     * Compose state read by the UI; install writes Install and then Success or Error, while a
     * cancelled install leaves it at Install.
     */
    var installOperation: GameInstallOperation by mutableStateOf(GameInstallOperation.None)

    var installer: GameInstaller? = null
        private set

    private var installJob: Job? = null

    /** 检查版本名，见 VersionsManager.versionNameError */
    val versionNameErrorCheck: (String) -> Int? = VersionsManager::versionNameError

    fun install(context: Context, info: GameDownloadInfo, onInstallStart: () -> Unit, onInstallEnd: () -> Unit) {
        // Built from the application context, so the installer does not hold on to the calling
        // screen's context.
        val gameInstaller = GameInstaller(context.applicationContext, info)
        installer = gameInstaller
        installOperation = GameInstallOperation.Install
        onInstallStart()
        installJob = viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { gameInstaller.install() }
                installOperation = GameInstallOperation.Success
            } catch (e: CancellationException) {
                throw e
            } catch (th: Throwable) {
                installOperation = GameInstallOperation.Error(th)
            } finally {
                onInstallEnd()
                VersionsManager.refresh()
            }
        }
    }

    fun cancel() {
        // Calling cancel before any install has started does nothing, since installJob is still
        // null.
        installJob?.cancel()
        installJob = null
        installer = null
    }
}
