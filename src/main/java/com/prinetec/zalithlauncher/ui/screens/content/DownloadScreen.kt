/*
 * Builds the download section: a rail of category tabs beside a nested navigation display that
 * shows the chosen category's screen. navigateToDownload prepares the download screen's nested
 * stack and then switches the main stack to it. DownloadScreen lays out TabMenu and NavigationUI
 * side by side, and both work on the same key.backStack: tab clicks push onto it, and NavigationUI
 * renders its top entry. NavigationUI also copies that top entry into
 * backScreenViewModel.downloadScreen.currentKey, which TabMenu reads to highlight the selected
 * tab. Each category screen gets the main, download and its own current keys, plus a setter that
 * writes its own key back to the view model.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checkroom
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.base.BaseScreen
import com.prinetec.zalithlauncher.ui.components.fadeEdge
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadGameScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadModPackScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadModScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadResourcePackScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadSavesScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadShadersScreen
import com.prinetec.zalithlauncher.ui.screens.content.elements.CategoryItem
import com.prinetec.zalithlauncher.ui.screens.navigateOnce
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.utils.animation.swapAnimateDpAsState
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.ModpackImportViewModel
import com.prinetec.zalithlauncher.viewmodel.ScreenBackStackViewModel

/**
 * With no target the stack starts at the game category; for example
 * navigateToDownload(downloadModScreen) starts it at the mod category instead. The nested stack is
 * reset before the main stack moves, so the download screen already holds the chosen category when
 * it is shown.
 */
fun ScreenBackStackViewModel.navigateToDownload(targetScreen: TitledNavKey? = null) {
    downloadScreen.clearWith(targetScreen ?: downloadGameScreen)

    // The main stack is only switched after the nested stack above has been set, and the view
    // model's clearBeforeNavKeys is passed through unchanged.
    mainScreen.removeAndNavigateTo(
        clearBeforeNavKeys = clearBeforeNavKeys,
        navKey = downloadScreen,
        allowReturn = true
    )
}

/**
 * Entry composable for the download section; BaseScreen gets this key and the main stack's current
 * key, and its isVisible flag drives the rail's slide animation.
 */
@Composable
fun DownloadScreen(
    key: NestedNavKey.Download,
    backScreenViewModel: ScreenBackStackViewModel,
    modpackImportViewModel: ModpackImportViewModel,
    eventViewModel: EventViewModel,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
) {
    BaseScreen(
        key,
        backScreenViewModel.mainScreen.currentKey,
        true
    ) { isVisible ->
        Row(
            modifier = Modifier.fillMaxSize()
        ) {
            // The rail receives key.backStack directly, so a tab click changes the same stack that
            // NavigationUI displays.
            TabMenu(
                Modifier.fillMaxHeight(),
                isVisible,
                key.backStack,
                backScreenViewModel
            )

            // Takes the remaining width of the Row and the full height, showing whichever category
            // sits on top of key.backStack.
            NavigationUI(
                key,
                backScreenViewModel,
                eventViewModel,
                modpackImportViewModel,
                submitError,
                Modifier.fillMaxHeight()
            )
        }
    }
}

/**
 * Draws six category tabs in a fixed order; the mod item sets division, so a divider is drawn
 * above it to separate game and modpack from the content-type categories.
 */
@Composable
private fun TabMenu(
    modifier: Modifier = Modifier,
    isVisible: Boolean,
    stack: NavBackStack<TitledNavKey>,
    model: ScreenBackStackViewModel
) {
    val items = listOf(
        CategoryItem(
            key = model.downloadGameScreen,
            icon = { Icon(Icons.Filled.Download, contentDescription = null) },
            textRes = R.string.download_category_game
        ),
        CategoryItem(
            key = model.downloadModPackScreen,
            icon = { Icon(Icons.Filled.Inventory2, contentDescription = null) },
            textRes = R.string.download_category_modpack
        ),
        CategoryItem(
            key = model.downloadModScreen,
            icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
            textRes = R.string.download_category_mod,
            division = true
        ),
        CategoryItem(
            key = model.downloadResourcePackScreen,
            icon = { Icon(Icons.Filled.Checkroom, contentDescription = null) },
            textRes = R.string.download_category_resource_pack
        ),
        CategoryItem(
            key = model.downloadSavesScreen,
            icon = { Icon(Icons.Filled.Public, contentDescription = null) },
            textRes = R.string.download_category_saves
        ),
        CategoryItem(
            key = model.downloadShadersScreen,
            icon = { Icon(Icons.Filled.WbSunny, contentDescription = null) },
            textRes = R.string.download_category_shaders
        )
    )

    // The animated Dp is applied below as an x offset, so the rail slides horizontally as
    // isVisible changes; -40.dp is the target value handed to the helper.
    val animatedWidth by swapAnimateDpAsState(
        targetValue = (-40).dp,
        swapIn = isVisible,
        isHorizontal = true
    )
    val scrollState = rememberScrollState()

    // Modifier order matters: fadeEdge reads the same scrollState that verticalScroll uses, and
    // IntrinsicSize.Min sizes the column to its children, so each divider's fillMaxWidth(0.4f) is
    // measured against that width.
    Column(
        modifier = modifier
            .fadeEdge(scrollState)
            .width(IntrinsicSize.Min)
            .padding(start = 8.dp)
            .offset {
                // The lambda form of offset reads animatedWidth during placement, so each
                // animation frame moves the column without recomposing its items; roundToPx
                // converts the Dp to whole pixels.
                IntOffset(
                    x = animatedWidth.roundToPx(),
                    y = 0
                )
            }
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top gap before the first tab.
        Spacer(Modifier.height(12.dp))
        items.forEach { item ->
            if (item.division) {
                // The divider is 40% of the column width and drawn at 40% alpha, using onSurface
                // as its color.
                HorizontalDivider(
                    modifier = Modifier
                        .padding(vertical = 12.dp)
                        .fillMaxWidth(0.4f)
                        .alpha(0.4f),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            // Selection compares against downloadScreen.currentKey, which NavigationUI updates
            // from the stack top, so the highlight follows back navigation as well as clicks.
            val selected = model.downloadScreen.currentKey == item.key
            // Clicks push through navigateOnce on the shared stack; the label stays on one line,
            // and basicMarquee with Int.MAX_VALUE iterations keeps scrolling text that does not
            // fit.
            NavigationRailItem(
                selected = selected,
                onClick = {
                    stack.navigateOnce(item.key)
                },
                icon = {
                    item.icon()
                },
                label = {
                    Text(
                        text = stringResource(item.textRes),
                        modifier = Modifier.basicMarquee(
                            iterations = Int.MAX_VALUE
                        ),
                        maxLines = 1,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            )
            // Gap after each tab, including the last one.
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Maps each download key type to its screen inside a NavDisplay driven by key.backStack, and
 * mirrors the stack top into the view model.
 */
@Composable
private fun NavigationUI(
    key: NestedNavKey.Download,
    backScreenViewModel: ScreenBackStackViewModel,
    eventViewModel: EventViewModel,
    modpackImportViewModel: ModpackImportViewModel,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    modifier: Modifier = Modifier
) {
    // lastOrNull gives null on an empty stack, and the effect below then writes null as the
    // current download key; it reruns whenever the top key changes.
    key.backStack.let { backStack ->
        val stackTopKey = backStack.lastOrNull()
        // Keep the selected download category in sync with the top of the back stack
        LaunchedEffect(stackTopKey) {
            backScreenViewModel.downloadScreen.currentKey = stackTopKey
        }

        // An empty stack shows a blank Box with the same modifier, so the Row still lays out its
        // second slot.
        if (backStack.isNotEmpty()) {
            // System back is passed to the stack's onBack helper, and push and pop both use a
            // transition spec from rememberTransitionSpec.
            NavDisplay(
                backStack = backStack,
                modifier = modifier,
                onBack = {
                    backStack.onBack()
                },
                transitionSpec = rememberTransitionSpec(),
                popTransitionSpec = rememberTransitionSpec(),
                entryProvider = entryProvider {
                    // Every entry follows the same pattern: it passes the main, download and
                    // per-category current keys, plus a lambda that stores the category screen's
                    // new nested key in its own field on the view model.
                    entry<NestedNavKey.DownloadGame> { navKey ->
                        DownloadGameScreen(
                            navKey,
                            backScreenViewModel.mainScreen.currentKey,
                            backScreenViewModel.downloadScreen.currentKey,
                            backScreenViewModel.downloadGameScreen.currentKey,
                            { newKey ->
                                backScreenViewModel.downloadGameScreen.currentKey = newKey
                            },
                            eventViewModel
                        )
                    }
                    // The modpack screen is the only one given modpackImportViewModel, and it gets
                    // no submitError.
                    entry<NestedNavKey.DownloadModPack> { navKey ->
                        DownloadModPackScreen(
                            navKey,
                            backScreenViewModel.mainScreen.currentKey,
                            backScreenViewModel.downloadScreen.currentKey,
                            backScreenViewModel.downloadModPackScreen.currentKey,
                            { newKey ->
                                backScreenViewModel.downloadModPackScreen.currentKey = newKey
                            },
                            modpackImportViewModel,
                            eventViewModel
                        )
                    }
                    // This entry and the three after it receive submitError, so their failures are
                    // reported through the caller's error handler.
                    entry<NestedNavKey.DownloadMod> { navKey ->
                        DownloadModScreen(
                            navKey,
                            backScreenViewModel.mainScreen.currentKey,
                            backScreenViewModel.downloadScreen.currentKey,
                            backScreenViewModel.downloadModScreen.currentKey,
                            { newKey ->
                                backScreenViewModel.downloadModScreen.currentKey = newKey
                            },
                            submitError,
                            eventViewModel
                        )
                    }
                    // Resource packs keep their nested key in
                    // downloadResourcePackScreen.currentKey.
                    entry<NestedNavKey.DownloadResourcePack> { navKey ->
                        DownloadResourcePackScreen(
                            navKey,
                            backScreenViewModel.mainScreen.currentKey,
                            backScreenViewModel.downloadScreen.currentKey,
                            backScreenViewModel.downloadResourcePackScreen.currentKey,
                            { newKey ->
                                backScreenViewModel.downloadResourcePackScreen.currentKey = newKey
                            },
                            submitError,
                            eventViewModel
                        )
                    }
                    // Saves keep their nested key in downloadSavesScreen.currentKey.
                    entry<NestedNavKey.DownloadSaves> { navKey ->
                        DownloadSavesScreen(
                            navKey,
                            backScreenViewModel.mainScreen.currentKey,
                            backScreenViewModel.downloadScreen.currentKey,
                            backScreenViewModel.downloadSavesScreen.currentKey,
                            { newKey ->
                                backScreenViewModel.downloadSavesScreen.currentKey = newKey
                            },
                            submitError,
                            eventViewModel
                        )
                    }
                    // Shaders keep their nested key in downloadShadersScreen.currentKey.
                    entry<NestedNavKey.DownloadShaders> { navKey ->
                        DownloadShadersScreen(
                            navKey,
                            backScreenViewModel.mainScreen.currentKey,
                            backScreenViewModel.downloadScreen.currentKey,
                            backScreenViewModel.downloadShadersScreen.currentKey,
                            { newKey ->
                                backScreenViewModel.downloadShadersScreen.currentKey = newKey
                            },
                            submitError,
                            eventViewModel
                        )
                    }
                }
            )
        } else {
            // Placeholder that takes up the modifier's space while no category is on the stack.
            Box(
                modifier = modifier
            )
        }
    }
}
