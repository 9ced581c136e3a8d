/*
 * Hosts the settings area: a rail of eight icon tabs next to a NavDisplay that renders the page
 * for the top of the key's nested back stack. The stack top is mirrored into key.currentKey. The
 * rail highlight and the Game page's visibility flag both read currentKey. Tab clicks push through
 * navigateOnce, and back pops but keeps the bottom entry. The ControlManager page opens the layout
 * editor on the root stack rather than inside settings.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.ui.base.BaseScreen
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.content.elements.IconTabRail
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.content.settings.AboutInfoScreen
import com.prinetec.zalithlauncher.ui.screens.content.settings.ControlLayoutsScreen
import com.prinetec.zalithlauncher.ui.screens.content.settings.ControlSettingsScreen
import com.prinetec.zalithlauncher.ui.screens.content.settings.GameSettingsContent
import com.prinetec.zalithlauncher.ui.screens.content.settings.GamepadSettingsScreen
import com.prinetec.zalithlauncher.ui.screens.content.settings.JavaRuntimesScreen
import com.prinetec.zalithlauncher.ui.screens.content.settings.LauncherSettingsScreen
import com.prinetec.zalithlauncher.ui.screens.content.settings.RendererSettingsScreen
import com.prinetec.zalithlauncher.ui.screens.navigateOnce
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.ScreenBackStackViewModel
import com.prinetec.zalithlauncher.ui.screens.content.`ComposableSingletons$SettingsScreenKt` as Tabs

/**
 * 设置：左侧八个标签，右侧为所选标签的页面
 */
@Composable
fun SettingsScreen(
    key: NestedNavKey.Settings,
    backScreenViewModel: ScreenBackStackViewModel,
    eventViewModel: EventViewModel
) {
    BaseScreen(key, backScreenViewModel.mainScreen.currentKey, true) {
        val backStack = key.backStack
        // null while the nested stack is empty.
        val stackTopKey = backStack.lastOrNull()
        // Runs after the composition that sees a new top, so currentKey catches up right after
        // each tab switch or back press.
        LaunchedEffect(stackTopKey) { key.currentKey = stackTopKey }
        // 标签与其图标，顺序即标签栏的顺序
        val tabs = listOf(
            NormalNavKey.Settings.Renderer to Tabs.getRendererTab(),
            NormalNavKey.Settings.Game to Tabs.getGameTab(),
            NormalNavKey.Settings.Control to Tabs.getControlTab(),
            NormalNavKey.Settings.Gamepad to Tabs.getGamepadTab(),
            NormalNavKey.Settings.Launcher to Tabs.getLauncherTab(),
            NormalNavKey.Settings.JavaManager to Tabs.getJavaManageTab(),
            NormalNavKey.Settings.ControlManager to Tabs.getControlManageTab(),
            NormalNavKey.Settings.AboutInfo to Tabs.getInfoAboutTab()
        )
        Row(modifier = Modifier.fillMaxSize()) {
            // navigateOnce compares only with the top, so tapping the active tab does nothing.
            // Switching A, then B, then A gives [A, B, A], and back walks through each visited
            // tab.
            IconTabRail(tabs, key.currentKey) { backStack.navigateOnce(it) }
            NavDisplay(
                backStack = backStack,
                modifier = Modifier.fillMaxHeight(),
                onBack = { backStack.onBack() },
                transitionSpec = rememberTransitionSpec(),
                popTransitionSpec = rememberTransitionSpec(),
                entryProvider = entryProvider {
                    entry<NormalNavKey.Settings.Renderer> { RendererSettingsScreen() }
                    // The Game page is told whether it is the current top, by comparing it with
                    // currentKey.
                    entry<NormalNavKey.Settings.Game> { GameSettingsContent(isVisible = key.currentKey == it) }
                    entry<NormalNavKey.Settings.Control> { ControlSettingsScreen() }
                    entry<NormalNavKey.Settings.Gamepad> { GamepadSettingsScreen() }
                    entry<NormalNavKey.Settings.Launcher> { LauncherSettingsScreen(eventViewModel) }
                    entry<NormalNavKey.Settings.JavaManager> { JavaRuntimesScreen() }
                    // Pushes the editor onto the root stack with the chosen file's path, so it
                    // opens in place of the settings area instead of as a tab.
                    entry<NormalNavKey.Settings.ControlManager> { ControlLayoutsScreen { file -> backScreenViewModel.rootStack.add(NormalNavKey.ControlEditor(file.path)) } }
                    entry<NormalNavKey.Settings.AboutInfo> { AboutInfoScreen(eventViewModel) }
                }
            )
        }
    }
}
