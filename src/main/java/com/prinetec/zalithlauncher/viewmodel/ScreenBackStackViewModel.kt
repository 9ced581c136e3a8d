/*
 * Holds the navigation keys for as long as this view model lives. The root stack starts at the
 * splash key. Each nested key carries its own backStack, and init passes a first page to several
 * of them through addIfEmpty.
 */
package com.prinetec.zalithlauncher.viewmodel

import androidx.lifecycle.ViewModel
import androidx.navigation3.runtime.NavBackStack
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.addIfEmpty

/**
 * 持有各级导航栈
 */
class ScreenBackStackViewModel : ViewModel() {
    /** 根导航栈：启动页，然后主页 */
    val rootStack = NavBackStack<TitledNavKey>(NestedNavKey.Splash())

    val mainScreen = NestedNavKey.Main()

    val downloadScreen = NestedNavKey.Download()
    val downloadGameScreen = NestedNavKey.DownloadGame()
    val downloadModPackScreen = NestedNavKey.DownloadModPack()
    val downloadModScreen = NestedNavKey.DownloadMod()
    val downloadResourcePackScreen = NestedNavKey.DownloadResourcePack()
    val downloadSavesScreen = NestedNavKey.DownloadSaves()
    val downloadShadersScreen = NestedNavKey.DownloadShaders()

    val settingsScreen = NestedNavKey.Settings()

    /** 跳转到其它页面前需要移除的页面 */
    val clearBeforeNavKeys = listOf(NestedNavKey.VersionSettings::class, NestedNavKey.VersionExport::class)

    /**
     * downloadScreen and settingsScreen are given no first page here.
     */
    init {
        mainScreen.backStack.addIfEmpty(NormalNavKey.LauncherMain)
        downloadGameScreen.backStack.addIfEmpty(NormalNavKey.DownloadGame.SelectGameVersion)
        downloadModPackScreen.backStack.addIfEmpty(NormalNavKey.SearchModPack)
        downloadModScreen.backStack.addIfEmpty(NormalNavKey.SearchMod)
        downloadResourcePackScreen.backStack.addIfEmpty(NormalNavKey.SearchResourcePack)
        downloadSavesScreen.backStack.addIfEmpty(NormalNavKey.SearchSaves)
        downloadShadersScreen.backStack.addIfEmpty(NormalNavKey.SearchShaders)
    }
}
