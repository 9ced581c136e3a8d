/*
 * Top-bar click handlers written as function objects. On the launcher page, back goes to the
 * system dispatcher and home does nothing; elsewhere they pop the page or return home.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.activity.OnBackPressedDispatcher
import androidx.compose.foundation.layout.RowScope

/**
 * 返回：在启动器主页时交给系统返回，否则返回上一页
 */
internal class TopBarBackClick(
    private val inLauncherScreen: Boolean,
    private val backDispatcher: OnBackPressedDispatcher,
    private val rowScope: RowScope,
    private val onScreenBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (inLauncherScreen) backDispatcher.onBackPressed() else onScreenBack()
    }
}

/**
 * 回到启动器主页；已在主页时什么也不做
 */
internal class ToMainClick(
    private val inLauncherScreen: Boolean,
    private val toMainScreen: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (!inLauncherScreen) toMainScreen()
    }
}
