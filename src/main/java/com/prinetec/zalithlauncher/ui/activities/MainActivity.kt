package com.prinetec.zalithlauncher.ui.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.ui.screens.main.MainActivityContent
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.LaunchGameViewModel
import com.prinetec.zalithlauncher.viewmodel.LauncherUpgradeViewModel
import com.prinetec.zalithlauncher.viewmodel.ModpackImportViewModel
import com.prinetec.zalithlauncher.viewmodel.ScreenBackStackViewModel
import kotlinx.coroutines.launch

/**
 * 启动器的主界面
 */
class MainActivity : ComponentActivity() {
    val errorViewModel: ErrorViewModel by ViewModelLazy(
        ErrorViewModel::class, ViewModelStoreProvider2(this), DefaultViewModelFactory1(this), ViewModelExtrasProvider3(null, this)
    )
    val launcherUpgradeViewModel: LauncherUpgradeViewModel by ViewModelLazy(
        LauncherUpgradeViewModel::class, ViewModelStoreProvider5(this), DefaultViewModelFactory4(this), ViewModelExtrasProvider6(null, this)
    )
    private val screenBackStackViewModel: ScreenBackStackViewModel by ViewModelLazy(
        ScreenBackStackViewModel::class, ViewModelStoreProvider11(this), DefaultViewModelFactory10(this), ViewModelExtrasProvider12(null, this)
    )
    private val eventViewModel: EventViewModel by ViewModelLazy(
        EventViewModel::class, ViewModelStoreProvider14(this), DefaultViewModelFactory13(this), ViewModelExtrasProvider15(null, this)
    )
    private val modpackImportViewModel: ModpackImportViewModel by ViewModelLazy(
        ModpackImportViewModel::class, ViewModelStoreProvider17(this), DefaultViewModelFactory16(this), ViewModelExtrasProvider18(null, this)
    )
    private val launchGameViewModel: LaunchGameViewModel by ViewModelLazy(
        LaunchGameViewModel::class, ViewModelStoreProvider20(this), DefaultViewModelFactory19(this), ViewModelExtrasProvider21(null, this)
    )

    /** 为 true 时，按键交给正在捕获按键的界面 */
    var isCaptureKey = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AllSettings.reload(this)
        lifecycleScope.launch { observeErrorEvents(this@MainActivity) }
        lifecycleScope.launch { eventViewModel.events.collect(EventCollector(this@MainActivity)) }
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

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (isCaptureKey) {
            TODO("App shell: start, main screen and top bar, navigation, events, errors, shared components, settings store")
        }
        return super.dispatchKeyEvent(event)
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

    fun refreshWindow() {
        TODO("App shell: start, main screen and top bar, navigation, events, errors, shared components, settings store")
    }

    suspend fun upgradeSuccess() {
        TODO("App shell: start, main screen and top bar, navigation, events, errors, shared components, settings store")
    }

    suspend fun upgradeFailure() {
        showIsLatestOnMain(this)
    }

    fun upgradeError() {
        showGetRemoteFailedToast(this)
    }
}
