/*
 * Runs one game session and exposes its state to Compose. tryLaunch checks the current account and
 * version, then works on the IO dispatcher: it optionally checks the game files, starts a local
 * auth server for local accounts, builds the command and runs the process. The process output
 * flows into gameLog in batches. launchError and launchErrorFile tell the UI why a launch was
 * refused, and isRunning and exitCode track the session. process is kept so that forceClose and
 * closeGame can destroy it.
 */
package com.prinetec.zalithlauncher.viewmodel

import android.view.InputEvent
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
import com.prinetec.zalithlauncher.game.launch.GameBridge
import com.prinetec.zalithlauncher.game.launch.buildLaunchCommand
import com.prinetec.zalithlauncher.game.launch.findDamagedFile
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.utils.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 启动游戏：检查账号与版本，组成启动命令并运行游戏进程
 */
class LaunchGameViewModel : ViewModel() {
    /** 不能启动的原因 */
    @get:StringRes
    var launchError by mutableStateOf<Int?>(null)

    /** 不能启动的原因所说的文件 */
    var launchErrorFile by mutableStateOf<String?>(null)
        private set

    /** 游戏运行时 MainActivity 收到的手柄事件，交给游戏界面 */
    val gamepadEvents = MutableSharedFlow<InputEvent>(extraBufferCapacity = 64)

    /** 本次启动时游戏运行的文件夹（--gameDir） */
    var gameDir by mutableStateOf<File?>(null)
        private set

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
        // The account is checked before the version, so with neither set the error is the
        // missing-account one. The error is recomputed on every call, so a valid launch clears an
        // earlier error.
        launchError = when {
            account == null -> R.string.game_launch_no_account
            version == null || !version.isValid() -> R.string.game_launch_no_version
            else -> null
        }
        // isRunning stays true after the process exits or throws; only closeGame or a failed file
        // check clears it. Until then, any further tryLaunch returns here without starting a
        // second game.
        if (launchError != null || isRunning) return
        // 首次访问 GameBridge 时创建其状态：须在主线程、游戏界面组合之前，组合才能读取（之后在 IO 线程上改变）
        GameBridge.isGrabbing
        isRunning = true
        exitCode = null
        gameLog.clear()
        gameDir = version!!.getGameDir()
        viewModelScope.launch {
            try {
                // exitCode gets the result of waitFor, or null when the file check refuses the
                // launch. Any exception thrown inside lands in the catch below, which sets
                // exitCode to -1.
                exitCode = withContext(Dispatchers.IO) {
                    // 未设置跳过时先检查游戏文件，缺失或损坏时说明是哪个文件而不启动
                    if (!AllSettings.skipGameIntegrityCheck.state) findDamagedFile(version)?.let { damaged ->
                        launchErrorFile = damaged.absolutePath
                        launchError = R.string.game_launch_file_damaged
                        isRunning = false
                        return@withContext null
                    }
                    // The local auth server is started only for local accounts. The finally below
                    // stops it whether the game ran to the end or threw.
                    val server = if (account!!.accountType == AccountsManager.TYPE_LOCAL) OfflineYggdrasilServer.startForLocalAccounts() else null
                    var game: Process? = null
                    try {
                        // 离线账号使用本地服务器，外置登录账号使用其服务器
                        val command = buildLaunchCommand(version, account, server?.url ?: account.otherBaseUrl, joinServer)
                        val started = ProcessBuilder(command).directory(version.versionPath).redirectErrorStream(true).start()
                        game = started
                        process = started
                        GameBridge.attach(started)
                        // 输出先进缓冲，每隔 logBufferFlushInterval 加入日志；同时写入启动器日志
                        val buffer = mutableListOf<String>()
                        // Copies and clears the buffer under its lock. Lines the reader adds while
                        // the copy is appended on Main go into the next batch, so no line is added
                        // twice.
                        suspend fun flush() {
                            val lines = synchronized(buffer) { buffer.toList().also { buffer.clear() } }
                            if (lines.isNotEmpty()) withContext(Dispatchers.Main) { gameLog.addAll(lines) }
                        }
                        // Flushes on its own timer, separate from the reader loop below, which
                        // blocks on the process output. The interval is read again before each
                        // wait.
                        val flusher = viewModelScope.launch(Dispatchers.IO) {
                            while (true) {
                                delay(AllSettings.logBufferFlushInterval.state.toLong())
                                flush()
                            }
                        }
                        // Reads until the process closes its output. Because stderr is merged into
                        // stdout, both streams arrive here in one order.
                        started.inputStream.bufferedReader().forEachLine { line ->
                            Logger.lInfo(line)
                            GameBridge.onGameLine(line)
                            synchronized(buffer) { buffer += line }
                        }
                        // The timer is cancelled before one last flush. That way, lines read after
                        // the previous tick still reach gameLog before exitCode is set.
                        started.waitFor().also {
                            flusher.cancel()
                            flush()
                        }
                    } finally {
                        game?.let(GameBridge::detach)
                        server?.stop()
                    }
                }
            } catch (e: Exception) {
                gameLog.add(e.toString())
                exitCode = -1
            } finally {
                // Cleared after both a normal exit and a failure, so a later forceClose does not
                // destroy a finished process.
                process = null
            }
        }
    }

    override fun onCleared() {
        forceClose()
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
