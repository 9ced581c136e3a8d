package com.prinetec.zalithlauncher.viewmodel

import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.offline.OfflineYggdrasilServer
import com.prinetec.zalithlauncher.game.launch.buildLaunchCommand
import com.prinetec.zalithlauncher.game.version.installed.Version
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启动游戏：检查账号与版本，组成启动命令并运行游戏进程
 */
class LaunchGameViewModel : ViewModel() {
    /** 不能启动的原因 */
    @get:StringRes
    var launchError by mutableStateOf<Int?>(null)

    /** 游戏正在运行 */
    var isRunning by mutableStateOf(false)
        private set

    /** 游戏进程的输出 */
    val gameLog = mutableStateListOf<String>()

    /** 游戏进程的退出码，运行中为 null */
    var exitCode by mutableStateOf<Int?>(null)
        private set

    private var process: Process? = null

    /** 启动 [version]；[joinServer] 不为空时游戏启动后直接加入该服务器 */
    fun tryLaunch(version: Version?, joinServer: String? = null) {
        val account = AccountsManager.currentAccount.value
        launchError = when {
            account == null -> R.string.game_launch_no_account
            version == null || !version.isValid() -> R.string.game_launch_no_version
            else -> null
        }
        if (launchError != null || isRunning) return
        isRunning = true
        exitCode = null
        gameLog.clear()
        viewModelScope.launch {
            try {
                exitCode = withContext(Dispatchers.IO) {
                    val server = if (account!!.accountType == AccountsManager.TYPE_LOCAL) OfflineYggdrasilServer.startForLocalAccounts() else null
                    try {
                        val command = buildLaunchCommand(version!!, account, server?.url, joinServer)
                        val started = ProcessBuilder(command).directory(version.versionPath).redirectErrorStream(true).start()
                        process = started
                        started.inputStream.bufferedReader().forEachLine { line -> viewModelScope.launch { gameLog.add(line) } }
                        started.waitFor()
                    } finally {
                        server?.stop()
                    }
                }
            } catch (e: Exception) {
                gameLog.add(e.toString())
                exitCode = -1
            } finally {
                process = null
            }
        }
    }

    /** 强制结束游戏进程 */
    fun forceClose() {
        process?.destroy()
    }

    /** 离开游戏界面 */
    fun closeGame() {
        forceClose()
        isRunning = false
    }
}
