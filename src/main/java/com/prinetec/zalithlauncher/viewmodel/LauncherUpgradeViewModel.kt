package com.prinetec.zalithlauncher.viewmodel

import androidx.lifecycle.ViewModel

/**
 * 启动器更新检查
 */
class LauncherUpgradeViewModel : ViewModel() {
    /**
     * 手动检查更新：有新版本时调用 [launcherUpdateConsumer]，已是最新时调用 [noUpdateTask]；
     * 无法获取远程信息时返回 false
     */
    suspend fun checkManually(
        launcherUpdateConsumer: suspend () -> Unit,
        noUpdateTask: suspend () -> Unit
    ): Boolean {
        TODO("App shell: start, main screen and top bar, navigation, events, errors, shared components, settings store")
    }
}
