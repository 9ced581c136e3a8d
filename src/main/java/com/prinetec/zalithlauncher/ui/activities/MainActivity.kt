/*
 * Hosts the launcher UI and runs start-up. onCreate loads settings, then paths, then initializes
 * game paths and accounts and reloads them in a coroutine. It starts collectors for errors, events
 * and modpack import requests before setting the Compose content with the shared view models. Key
 * and motion events go first to a key-capturing screen, then to a running game when they come from
 * a gamepad or joystick. Modpack imports run one at a time behind the isImporting flag.
 */
package com.prinetec.zalithlauncher.ui.activities

import android.os.Bundle
import android.view.InputDevice
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelLazy
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prinetec.zalithlauncher.R
import androidx.lifecycle.lifecycleScope
import com.prinetec.zalithlauncher.context.GlobalContext
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.path.GamePathManager
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.ui.screens.main.MainActivityContent
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.LaunchGameViewModel
import com.prinetec.zalithlauncher.viewmodel.LauncherUpgradeViewModel
import com.prinetec.zalithlauncher.viewmodel.ModpackImportViewModel
import com.prinetec.zalithlauncher.viewmodel.ScreenBackStackViewModel
import com.prinetec.zalithlauncher.coroutine.TaskSystem
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.modpack.importModpack
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启动器的主界面
 */
class MainActivity : ComponentActivity() {
    /**
     * ViewModelLazy resolves each view model on first access, with the factory read from the
     * activity at that moment.
     */
    val errorViewModel: ErrorViewModel by ViewModelLazy(
        ErrorViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactory(this), ViewModelExtrasProvider(null, this)
    )
    val launcherUpgradeViewModel: LauncherUpgradeViewModel by ViewModelLazy(
        LauncherUpgradeViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactory(this), ViewModelExtrasProvider(null, this)
    )
    private val screenBackStackViewModel: ScreenBackStackViewModel by ViewModelLazy(
        ScreenBackStackViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactory(this), ViewModelExtrasProvider(null, this)
    )
    private val eventViewModel: EventViewModel by ViewModelLazy(
        EventViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactory(this), ViewModelExtrasProvider(null, this)
    )
    private val modpackImportViewModel: ModpackImportViewModel by ViewModelLazy(
        ModpackImportViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactory(this), ViewModelExtrasProvider(null, this)
    )
    private val launchGameViewModel: LaunchGameViewModel by ViewModelLazy(
        LaunchGameViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactory(this), ViewModelExtrasProvider(null, this)
    )

    /** 为 true 时，按键交给正在捕获按键的界面 */
    var isCaptureKey = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalContext = applicationContext
        // Settings load before paths and game paths, so anything reading AllSettings during those
        // steps sees stored values rather than defaults.
        AllSettings.reload(this)
        // DIR_FILES is lateinit, so this must run before any launcher path is read.
        PathManager.refreshPaths(this)
        GamePathManager.init(this)
        AccountsManager.init(this)
        // Runs the two reloads in order, game paths before accounts, without blocking onCreate.
        lifecycleScope.launch {
            GamePathManager.reload()
            AccountsManager.reload()
        }
        lifecycleScope.launch { observeErrorEvents(this@MainActivity) }
        lifecycleScope.launch { eventViewModel.events.collect(EventCollector(this@MainActivity)) }
        lifecycleScope.launch {
            // Requests that arrive during an import are not queued; they go to
            // showGenericInProgressOnMain.
            modpackImportViewModel.importRequests.collect { version ->
                if (modpackImportViewModel.isImporting) {
                    showGenericInProgressOnMain(this@MainActivity)
                } else {
                    // Set before launching, so a request collected before the import starts is
                    // already refused.
                    modpackImportViewModel.isImporting = true
                    // Launched separately, so the collector keeps receiving requests during a long
                    // import.
                    lifecycleScope.launch { importModpack(version) }
                }
            }
        }
        setContent {
            MainActivityContent(
                screenBackStackViewModel = screenBackStackViewModel,
                eventViewModel = eventViewModel,
                errorViewModel = errorViewModel,
                modpackImportViewModel = modpackImportViewModel,
                launchGameViewModel = launchGameViewModel
            )
        }
    }

    override fun onResume() {
        super.onResume()
        refreshMainWindow(this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (isCaptureKey) {
            // 捕获按键时，按键只交给正在捕获的界面
            eventViewModel.sendCapturedKey(event)
            // Returning true consumes the event, so it reaches neither the game nor normal
            // dispatch.
            return true
        }
        return sendToGame(event) || super.dispatchKeyEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean = sendToGame(event) || super.dispatchGenericMotionEvent(event)

    /** 游戏运行且启用手柄时，手柄的按钮与摇杆事件（的副本）交给游戏界面 */
    private fun sendToGame(event: InputEvent): Boolean {
        // Declines when no game runs or gamepad control is off, leaving the event to normal
        // dispatch.
        if (!launchGameViewModel.isRunning || !AllSettings.gamepadControl.state) return false
        if (!event.isFromSource(InputDevice.SOURCE_GAMEPAD) && !event.isFromSource(InputDevice.SOURCE_JOYSTICK)) return false
        // Emits a copy, because the system may recycle the original after dispatch. If tryEmit
        // cannot take the copy it returns false without suspending, and normal dispatch handles
        // the event.
        return launchGameViewModel.gamepadEvents.tryEmit(if (event is MotionEvent) MotionEvent.obtain(event) else KeyEvent(event as KeyEvent))
    }

    /** 导入整合包，导入期间保持屏幕常亮 */
    private suspend fun importModpack(version: PlatformVersion) = coroutineScope {
        handleModpackImportKeepScreenOn(this@MainActivity)
        try {
            // await suspends until the submitted import task finishes and yields the name shown in
            // the dialog.
            val name = TaskSystem.submitTask(getString(R.string.download_modpack_install_title)) { task ->
                importModpack(this@MainActivity, version, task)
            }.await()
            MaterialAlertDialogBuilder(this@MainActivity)
                .setTitle(R.string.import_modpack_finished_title)
                .setMessage(getString(R.string.import_modpack_finished_text, name))
                .setPositiveButton(R.string.generic_confirm, null)
                .show()
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not reported as an import failure and the coroutine
            // still cancels.
            throw e
        } catch (e: Exception) {
            errorViewModel.showError(ErrorViewModel.ThrowableMessage(getString(R.string.import_modpack_failed_title), e.getMessageOrToString()))
        } finally {
            // Runs after success, failure and cancellation, so a later import request is accepted
            // again.
            modpackImportViewModel.isImporting = false
            KeepScreenOffLambda(this@MainActivity)(this)
        }
    }

    fun keepScreen(on: Boolean) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun refreshFullScreen() {
        refreshWindow()
    }

    /** 按全屏设置隐藏或显示系统栏：游戏运行时用游戏的设置，否则用启动器的 */
    fun refreshWindow() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (if (launchGameViewModel.isRunning) AllSettings.gameFullScreen.state else AllSettings.launcherFullScreen.state) {
            // In full screen, a swipe shows the bars briefly without leaving full screen.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /** 展示发现的新版本 */
    suspend fun upgradeSuccess() {
        val version = launcherUpgradeViewModel.latestVersion ?: return
        // The dialog is built on the main dispatcher, so callers may run this from any coroutine
        // context.
        withContext(Dispatchers.Main) {
            MaterialAlertDialogBuilder(this@MainActivity)
                .setTitle(R.string.upgrade_title)
                .setMessage(version.versionName)
                .setPositiveButton(R.string.generic_confirm) { _, _ -> eventViewModel.sendEvent(EventViewModel.Event.OpenLink(version.downloadUrl)) }
                .show()
        }
    }

    suspend fun upgradeFailure() {
        showIsLatestOnMain(this)
    }

    fun upgradeError() {
        showGetRemoteFailedToast(this)
    }
}
