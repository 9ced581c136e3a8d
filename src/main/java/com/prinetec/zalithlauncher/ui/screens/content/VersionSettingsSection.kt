/*
 * Lays out one version's settings as a tab rail beside a navigation display, both driven by the
 * back stack held in the nested key. A tab click hands that tab's key to navigateOnce on the
 * stack, an effect copies the stack's top back into key.currentKey, and the rail takes its
 * selection from key.currentKey. The display maps each key type to its page, and every page
 * receives the same version object. Everything is drawn inside BaseScreen, which is given this key
 * and the main screen's current key.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.ui.base.BaseScreen
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.content.elements.IconTabRail
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.content.versions.ConfigPage
import com.prinetec.zalithlauncher.ui.screens.content.versions.FolderItemsPage
import com.prinetec.zalithlauncher.ui.screens.content.versions.ModsPage
import com.prinetec.zalithlauncher.ui.screens.content.versions.OverViewPage
import com.prinetec.zalithlauncher.ui.screens.content.versions.ServerListPage
import com.prinetec.zalithlauncher.ui.screens.content.versions.UpdateLoaderPage
import com.prinetec.zalithlauncher.ui.screens.navigateOnce
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.ScreenBackStackViewModel
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.screens.content.`ComposableSingletons$VersionSettingsScreenKt` as Tabs

/**
 * 一个版本的设置：左侧八个标签，右侧为所选标签的页面
 */
@Composable
fun VersionSettingsScreen(
    key: NestedNavKey.VersionSettings,
    backScreenViewModel: ScreenBackStackViewModel,
    eventViewModel: EventViewModel,
    onExport: () -> Unit,
    onLeave: () -> Unit,
    onJoinServer: (String) -> Unit
) {
    BaseScreen(key, backScreenViewModel.mainScreen.currentKey, true) {
        val backStack = key.backStack
        val stackTopKey = backStack.lastOrNull()
        // The effect reruns whenever the top of the stack changes, back presses included, so the
        // rail's selection follows the page shown; an empty stack stores null.
        LaunchedEffect(stackTopKey) { key.currentKey = stackTopKey }
        // Each navigation key is paired with its tab content, and this list is what the rail is
        // given, so a page type left out here is still reachable on the stack but has no tab.
        val tabs = listOf(
            NormalNavKey.Versions.OverView to Tabs.overviewTab,
            NormalNavKey.Versions.Config to Tabs.configTab,
            NormalNavKey.Versions.UpdateLoader to Tabs.updateLoaderTab,
            NormalNavKey.Versions.ModsManager to Tabs.modsManagerTab,
            NormalNavKey.Versions.Saves to Tabs.savesTab,
            NormalNavKey.Versions.ResourcePacks to Tabs.resourcePacksTab,
            NormalNavKey.Versions.ShaderPacks to Tabs.shaderPacksTab,
            NormalNavKey.Versions.ServerList to Tabs.serverListTab
        )
        Row(modifier = Modifier.fillMaxSize()) {
            // A click only calls navigateOnce on the shared stack; the highlighted tab changes
            // once the effect above has written the new top into key.currentKey.
            IconTabRail(tabs, key.currentKey) { backStack.navigateOnce(it) }
            // Read once per composition and captured by every entry below, so all eight pages act
            // on the same version object.
            val version = key.version
            NavDisplay(
                backStack = backStack,
                modifier = Modifier.fillMaxHeight(),
                onBack = { backStack.onBack() },
                transitionSpec = rememberTransitionSpec(),
                popTransitionSpec = rememberTransitionSpec(),
                entryProvider = entryProvider {
                    entry<NormalNavKey.Versions.OverView> { OverViewPage(version, eventViewModel, onExport, onLeave) }
                    entry<NormalNavKey.Versions.Config> { ConfigPage(version) }
                    entry<NormalNavKey.Versions.UpdateLoader> { UpdateLoaderPage(version) }
                    // The mods page is the only page here given a view model, obtained with the
                    // default viewModel() lookup at this point in composition.
                    entry<NormalNavKey.Versions.ModsManager> { ModsPage(version, viewModel()) }
                    // Saves, resource packs and shader packs share one folder page that differs
                    // only in the subfolder name and the empty-list and delete-warning strings
                    // passed to it.
                    entry<NormalNavKey.Versions.Saves> { FolderItemsPage(version, "saves", R.string.saves_manage_no_saves, R.string.saves_manage_delete_warning) }
                    entry<NormalNavKey.Versions.ResourcePacks> { FolderItemsPage(version, "resourcepacks", R.string.resource_pack_manage_no_packs, R.string.resource_pack_manage_delete_warning) }
                    entry<NormalNavKey.Versions.ShaderPacks> { FolderItemsPage(version, "shaderpacks", R.string.shader_pack_manage_no_packs, R.string.shader_pack_manage_delete_warning) }
                    entry<NormalNavKey.Versions.ServerList> { ServerListPage(version, onJoinServer) }
                }
            )
        }
    }
}
