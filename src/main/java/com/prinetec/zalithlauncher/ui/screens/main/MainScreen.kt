/*
 * Builds the launcher's top-level UI. The colour scheme follows the system dark mode. When a game
 * is running, the game screen replaces everything; otherwise two nested navigation levels are
 * shown. ScreenBackStackViewModel owns both back stacks. The root stack goes from splash to the
 * main screen and can also open the control editor. The main screen's own stack drives the content
 * area under a fixed top bar, and pages are pushed through one navigateTo lambda. TaskSystem's
 * task flow feeds both the top bar's task button and an overlay menu that lists running tasks with
 * cancel buttons.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prinetec.zalithlauncher.coroutine.Task
import com.prinetec.zalithlauncher.coroutine.TaskSystem
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.content.AccountManageScreen
import com.prinetec.zalithlauncher.ui.screens.content.MultiplayerScreen
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import com.prinetec.zalithlauncher.ui.screens.content.RightMenu
import com.prinetec.zalithlauncher.ui.screens.game.GameScreen
import com.prinetec.zalithlauncher.ui.screens.content.VersionsManageScreen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.R
import java.io.File
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.DownloadScreen
import com.prinetec.zalithlauncher.ui.screens.content.SettingsScreen
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.ControlEditorScreen
import com.prinetec.zalithlauncher.ui.screens.content.VersionExportScreen
import com.prinetec.zalithlauncher.ui.screens.content.VersionSettingsScreen
import com.prinetec.zalithlauncher.ui.screens.content.navigateToDownload
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.LaunchGameViewModel
import com.prinetec.zalithlauncher.viewmodel.ModpackImportViewModel
import com.prinetec.zalithlauncher.viewmodel.ScreenBackStackViewModel

/**
 * MainActivity 的界面：启动页，然后主页
 */
@Composable
fun MainActivityContent(
    screenBackStackViewModel: ScreenBackStackViewModel,
    eventViewModel: EventViewModel,
    errorViewModel: ErrorViewModel,
    modpackImportViewModel: ModpackImportViewModel,
    launchGameViewModel: LaunchGameViewModel
) {
    // The scheme follows the system setting and switches when the system changes between dark and
    // light.
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()) {
        Surface(modifier = Modifier.fillMaxSize()) {
            // While a game runs, the whole navigation is skipped and only GameScreen is composed.
            if (launchGameViewModel.isRunning) {
                // Without a game directory, the parent of the versions home folder is used; the !!
                // throws if that folder has no parent.
                GameScreen(launchGameViewModel, launchGameViewModel.gameDir ?: VersionsManager.versionsHome.parentFile!!)
                return@Surface
            }
            val rootStack = screenBackStackViewModel.rootStack
            NavDisplay(
                backStack = rootStack,
                onBack = { rootStack.onBack() },
                entryProvider = entryProvider {
                    // When the splash finishes, the root stack is cleared before the main screen
                    // is added, so back cannot return to the splash.
                    entry<NestedNavKey.Splash> {
                        SplashScreen(
                            onFinished = {
                                rootStack.clear()
                                rootStack.add(screenBackStackViewModel.mainScreen)
                            }
                        )
                    }
                    // The key carries the layout path as a string, turned into a File here;
                    // leaving the editor pops the root stack.
                    entry<NormalNavKey.ControlEditor> { key ->
                        ControlEditorScreen(File(key.path)) { rootStack.onBack() }
                    }
                    // Errors from the pages are routed to ErrorViewModel.showError through the
                    // submitError function reference.
                    entry<NestedNavKey.Main> {
                        MainScreen(
                            screenBackStackViewModel = screenBackStackViewModel,
                            eventViewModel = eventViewModel,
                            submitError = errorViewModel::showError,
                            modpackImportViewModel = modpackImportViewModel,
                            launchGameViewModel = launchGameViewModel
                        )
                    }
                }
            )
        }
    }
}

/** 启动页：显示应用名称，准备完成后进入主页 */
@Composable
private fun SplashScreen(onFinished: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
    }
    // LaunchedEffect(Unit) runs once when the splash enters composition and calls onFinished right
    // away, with no wait in this code.
    LaunchedEffect(Unit) { onFinished() }
}

/**
 * Hosts the main page: a top bar over a nested NavDisplay driven by the main screen's own back
 * stack, with the task menu drawn over the top-right corner.
 */
@Composable
private fun MainScreen(
    screenBackStackViewModel: ScreenBackStackViewModel,
    eventViewModel: EventViewModel,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    modpackImportViewModel: ModpackImportViewModel,
    launchGameViewModel: LaunchGameViewModel
) {
    val mainScreen = screenBackStackViewModel.mainScreen
    val backStack = mainScreen.backStack
    // This is null when the stack is empty, which the top bar treats the same as the launcher
    // page.
    val stackTopKey = backStack.lastOrNull()
    // Keyed on the top key, so mainScreen.currentKey is updated after every push or pop and stays
    // in step with what is displayed.
    LaunchedEffect(stackTopKey) {
        mainScreen.currentKey = stackTopKey
    }

    // Collection follows the lifecycle, so the list stops updating while the screen is in the
    // background.
    val tasks by TaskSystem.tasksFlow.collectAsStateWithLifecycle()
    var taskMenuExpanded by remember { mutableStateOf(false) }
    // 任务全部结束后收起任务菜单
    LaunchedEffect(tasks.isEmpty()) {
        if (tasks.isEmpty()) taskMenuExpanded = false
    }
    // Every page change from the top bar or from the pages goes through this lambda, so the same
    // clearBeforeNavKeys list applies and returning is always allowed.
    val navigateTo: (TitledNavKey) -> Unit = { key ->
        mainScreen.removeAndNavigateTo(
            clearBeforeNavKeys = screenBackStackViewModel.clearBeforeNavKeys,
            navKey = key,
            allowReturn = true
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // taskRunning is only true while tasks exist and the menu is closed, so the task
            // button hides while the menu is open; with two tasks and the menu open it is false.
            TopBar(
                currentKey = stackTopKey,
                taskRunning = tasks.isNotEmpty() && !taskMenuExpanded,
                onScreenBack = { backStack.onBack() },
                toMainScreen = {
                    backStack.clear()
                    backStack.add(NormalNavKey.LauncherMain)
                },
                toDownloadScreen = { screenBackStackViewModel.navigateToDownload() },
                toMultiplayerScreen = { navigateTo(NormalNavKey.Multiplayer) },
                toSettingsScreen = { navigateTo(screenBackStackViewModel.settingsScreen) },
                changeTaskMenuExpanded = { taskMenuExpanded = !taskMenuExpanded }
            )
            // The same transition spec is used for both push and pop.
            NavDisplay(
                backStack = backStack,
                modifier = Modifier.fillMaxSize(),
                onBack = { backStack.onBack() },
                transitionSpec = rememberTransitionSpec(),
                popTransitionSpec = rememberTransitionSpec(),
                entryProvider = entryProvider {
                    // Only the launcher page receives navigateTo, for its account, version and
                    // version-settings buttons.
                    entry<NormalNavKey.LauncherMain> {
                        LauncherScreen(launchGameViewModel = launchGameViewModel, navigateTo = navigateTo)
                    }
                    entry<NestedNavKey.Download> { key ->
                        DownloadScreen(
                            key = key,
                            backScreenViewModel = screenBackStackViewModel,
                            modpackImportViewModel = modpackImportViewModel,
                            eventViewModel = eventViewModel,
                            submitError = submitError
                        )
                    }
                    entry<NestedNavKey.Settings> { key ->
                        SettingsScreen(key, screenBackStackViewModel, eventViewModel)
                    }
                    entry<NormalNavKey.AccountManager> {
                        AccountManageScreen()
                    }
                    entry<NormalNavKey.Multiplayer> {
                        MultiplayerScreen()
                    }
                    // Choosing a version opens either its settings page or its export page, both
                    // through navigateTo.
                    entry<NormalNavKey.VersionsManager> {
                        VersionsManageScreen(
                            submitError = submitError,
                            navigateToVersions = { navigateTo(NestedNavKey.VersionSettings(it)) },
                            navigateToExport = { navigateTo(NestedNavKey.VersionExport(it)) }
                        )
                    }
                    entry<NestedNavKey.VersionExport> { key ->
                        VersionExportScreen(key, screenBackStackViewModel)
                    }
                    // Export pushes the export page for the same version, leaving pops this page,
                    // and joining a server asks LaunchGameViewModel to launch this version with
                    // the server argument.
                    entry<NestedNavKey.VersionSettings> { key ->
                        VersionSettingsScreen(
                            key, screenBackStackViewModel, eventViewModel,
                            onExport = { navigateTo(NestedNavKey.VersionExport(key.version)) },
                            onLeave = { backStack.onBack() },
                            onJoinServer = { launchGameViewModel.tryLaunch(key.version, it) }
                        )
                    }
                }
            )
        }
        // Drawn last in the Box, so it sits on top of the content; it also checks that tasks is
        // not empty, so the menu hides at once when the last task ends, before the LaunchedEffect
        // resets the flag.
        AnimatedVisibility(
            visible = taskMenuExpanded && tasks.isNotEmpty(),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp)
        ) {
            // Closing only collapses the menu; the tasks keep running.
            TaskMenu(tasks = tasks, onClose = { taskMenuExpanded = false })
        }
    }
}

/** 主页顶栏 */
@Composable
private fun TopBar(
    currentKey: TitledNavKey?,
    taskRunning: Boolean,
    onScreenBack: () -> Unit,
    toMainScreen: () -> Unit,
    toDownloadScreen: () -> Unit,
    toMultiplayerScreen: () -> Unit,
    toSettingsScreen: () -> Unit,
    changeTaskMenuExpanded: () -> Unit
) {
    // An empty stack (null key) counts as the launcher page.
    val inLauncherScreen = currentKey == null || currentKey is NormalNavKey.LauncherMain
    val inDownloadScreen = currentKey is NestedNavKey.Download
    val inSettingsScreen = currentKey is NestedNavKey.Settings
    val inMultiplayerScreen = currentKey is NormalNavKey.Multiplayer
    // The !! throws when no back-dispatcher owner is provided, for example outside an activity.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current!!.onBackPressedDispatcher

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
        color = MaterialTheme.colorScheme.surfaceContainer
    ) {
        // Three references place the back buttons at the start, the title after them, and the
        // actions at the end.
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            val (back, title, actions) = createRefs()
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .constrainAs(back) {
                        start.linkTo(parent.start)
                        centerVerticallyTo(parent)
                    }
            ) {
                // The back buttons hide on the launcher page and slide by SlideInOffset and
                // SlideOutOffset, which return -50 pixels whatever the bar's height.
                AnimatedVisibility(
                    visible = !inLauncherScreen,
                    enter = slideInVertically(initialOffsetY = SlideInOffset) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = SlideOutOffset) + fadeOut()
                ) {
                    // During the exit animation the content is still recomposed, so it can receive
                    // inLauncherScreen as true while fading out.
                    TopBarNavigationButtons(inLauncherScreen, backDispatcher, onScreenBack, toMainScreen)(this)
                }
            }
            // The title falls back to the app name when there is no key or the key has no title
            // resource.
            Text(
                text = currentKey?.title?.let { stringResource(it) } ?: stringResource(R.string.app_name),
                modifier = Modifier.constrainAs(title, BackButtonConstraints(back)),
                style = MaterialTheme.typography.titleSmall
            )
            Row(
                modifier = Modifier.constrainAs(actions, TrailingConstraints),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The task button only shows while tasks run and the menu is closed; it toggles
                // the menu.
                AnimatedVisibility(visible = taskRunning) {
                    TaskMenuButton(changeTaskMenuExpanded)(this)
                }
                // remember keyed on the screen flag and the callback rebuilds the click handler
                // only when one of them changes, not on every recomposition.
                IconButton(onClick = remember(inDownloadScreen, toDownloadScreen) { DownloadClick(inDownloadScreen, toDownloadScreen) }) {
                    Icon(imageVector = Icons.Filled.Download, contentDescription = stringResource(R.string.generic_download))
                }
                IconButton(onClick = remember(inMultiplayerScreen, toMultiplayerScreen) { MultiplayerClick(inMultiplayerScreen, toMultiplayerScreen) }) {
                    Icon(imageVector = Icons.Filled.People, contentDescription = stringResource(R.string.terracotta))
                }
                IconButton(onClick = remember(inSettingsScreen, toSettingsScreen) { SettingsClick(inSettingsScreen, toSettingsScreen) }) {
                    Icon(imageVector = Icons.Filled.Settings, contentDescription = stringResource(R.string.generic_setting))
                }
                // spacedBy puts 4.dp between children, so this zero-width child leaves a 4.dp gap
                // after the last icon.
                Box(modifier = Modifier.width(0.dp))
            }
        }
    }
}

/** 启动器主页：右侧为账号、版本与启动按钮 */
@Composable
private fun LauncherScreen(
    launchGameViewModel: LaunchGameViewModel,
    navigateTo: (TitledNavKey) -> Unit
) {
    // The dialog stays up while launchError is non-null; the error text gets launchErrorFile, or
    // an empty string, as its format argument, and cancelling clears the error.
    launchGameViewModel.launchError?.let { error ->
        SimpleAlertDialog(
            title = stringResource(R.string.generic_warning),
            text = stringResource(error, launchGameViewModel.launchErrorFile.orEmpty()),
            onCancel = { launchGameViewModel.launchError = null }
        )
    }
    Row(modifier = Modifier.fillMaxSize()) {
        // Unweighted children are measured first, so the panel takes 40% of the width and this
        // spacer takes the rest; a 1000 px row gives a 400 px panel and a 600 px gap.
        Box(modifier = Modifier.weight(1f))
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.4f)
                .fillMaxHeight(),
            color = MaterialTheme.colorScheme.surfaceContainerLow
        ) {
            RightMenu(
                modifier = Modifier.fillMaxSize(),
                launchGameViewModel = launchGameViewModel,
                toAccountManageScreen = { navigateTo(NormalNavKey.AccountManager) },
                toVersionManageScreen = { navigateTo(NormalNavKey.VersionsManager) },
                toVersionSettingsScreen = {
                    VersionsManager.currentVersion.value?.let { navigateTo(NestedNavKey.VersionSettings(it)) }
                }
            )
        }
    }
}

/** 正在运行的任务及其进度 */
@Composable
private fun TaskMenu(tasks: List<Task>, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // The fixed width keeps the card a constant size whatever the task titles are.
    Card(modifier = modifier.width(260.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.main_task_menu),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall
                )
                IconButton(onClick = onClose) {
                    Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(R.string.generic_close))
                }
            }
            tasks.forEach { task ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = task.title, style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                    // Cancel is called directly on the task; the list then changes through the
                    // flow.
                    IconButton(onClick = task::cancel) {
                        Icon(imageVector = Icons.Filled.Cancel, contentDescription = stringResource(R.string.generic_cancel))
                    }
                }
                // A negative progress means unknown, so an animated indeterminate bar is shown;
                // for example -1f shows the animated bar and 0.5f fills half.
                if (task.progress < 0f) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                } else {
                    LinearProgressIndicator(progress = { task.progress }, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}
