/*
 * Shows a running game's screen: the process log and exit status as a scrolling list, touch
 * controls while the game runs, a draggable floating ball, and overlays for the game menu, a
 * folder browser and joystick settings. GameScreen owns the overlay flags and passes close
 * callbacks down, so each overlay closes by resetting GameScreen's state. Opening the folder
 * browser or the joystick settings from the menu closes the menu first. Settings are read from
 * AllSettings state and written with save. The joystick sliders are the exception: they update
 * state while dragging and save on release.
 */
package com.prinetec.zalithlauncher.ui.screens.game

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick.EditJoystickStyleMode
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick.EditJoystickStyleDialog
import com.prinetec.zalithlauncher.game.control.ControlLayouts
import com.prinetec.zalithlauncher.game.launch.GameBridge
import com.prinetec.layer_controller.observable.ObservableJoystickStyleConfig
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.unit.getFloatRange
import com.prinetec.zalithlauncher.ui.components.FloatingBall
import com.prinetec.zalithlauncher.ui.control.GameControls
import com.prinetec.zalithlauncher.ui.components.MenuSliderLayout
import com.prinetec.zalithlauncher.ui.components.MenuSwitchButton
import com.prinetec.zalithlauncher.ui.screens.game.elements.ComposableSingletonsGameBallKt
import com.prinetec.zalithlauncher.ui.screens.game.elements.ComposableSingletonsJoystickManageOperationUIKt
import com.prinetec.zalithlauncher.ui.screens.game.elements.ComposableSingletons_GameMenuSubscreenKt as Items
import com.prinetec.zalithlauncher.ui.screens.game.elements.OpenFolderLayer
import com.prinetec.zalithlauncher.ui.screens.game.elements.OpenFolderOperation
import com.prinetec.zalithlauncher.viewmodel.LaunchGameViewModel
import java.io.File

/**
 * 游戏界面：游戏进程的输出，可拖动的菜单球，以及游戏菜单、文件夹浏览与摇杆设置
 */
@Composable
fun GameScreen(viewModel: LaunchGameViewModel, gameDir: File) {
    // Held only in composition with remember, so the ball goes back to Offset.Zero if the screen
    // is recreated.
    var ballPosition by remember { mutableStateOf(Offset.Zero) }
    // The menu, folder browser and joystick overlays each have their own flag, so each is opened
    // and closed separately.
    var menuOpen by remember { mutableStateOf(false) }
    var folder by remember { mutableStateOf<OpenFolderOperation>(OpenFolderOperation.None) }
    var joystickOpen by remember { mutableStateOf(false) }
    // Starts from the auto-show setting; toggling it from the menu changes only this screen's
    // state, not the saved setting.
    var showLog by remember { mutableStateOf(AllSettings.showLogAutomatic.state) }
    val scope = rememberCoroutineScope()
    // The cast requires this screen to be hosted by MainActivity; any other context throws
    // ClassCastException.
    val activity = LocalContext.current as MainActivity

    // 游戏运行时按渲染器设置隐藏系统栏、使用持续性能模式；离开时恢复启动器的设置
    DisposableEffect(Unit) {
        activity.refreshWindow()
        activity.window.setSustainedPerformanceMode(AllSettings.sustainedPerformance.state)
        // On leaving, sustained mode is switched off before refreshWindow, undoing the setup in
        // reverse order.
        onDispose {
            activity.window.setSustainedPerformanceMode(false)
            activity.refreshWindow()
        }
    }
    // 菜单球隐藏时，返回键打开菜单
    BackHandler(enabled = !AllSettings.showMenuBall.state) { menuOpen = true }

    // 日志跟随新的输出行与退出信息
    val logState = rememberLazyListState()
    // Keyed on log size, exit code and showLog, so it fires for a new line, for the exit items or
    // when the log is shown again. It jumps to the last item, and coerceAtLeast keeps the index at
    // 0 when the list is empty.
    LaunchedEffect(viewModel.gameLog.size, viewModel.exitCode, showLog) {
        logState.scrollToItem((logState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
    }

    // Children stack in order: log, controls, ball, menu, folder browser, joystick settings, each
    // drawn above the ones before it.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        LazyColumn(modifier = Modifier.fillMaxSize().padding(8.dp), state = logState) {
            // With the log hidden, only the exit items, if any, are listed.
            if (showLog) items(viewModel.gameLog) { line ->
                Text(text = line, color = Color.White, style = MaterialTheme.typography.labelSmall.copy(fontSize = AllSettings.logTextSize.state.sp))
            }
            // A non-null exit code adds a status line and a close button that calls closeGame.
            viewModel.exitCode?.let { code ->
                item { Text(text = stringResource(R.string.game_exited, code), color = Color.White) }
                item { TextButton(onClick = viewModel::closeGame) { Text(stringResource(R.string.generic_close)) } }
            }
        }
        // Touch controls exist only while the game runs; their menu callback toggles the menu open
        // or closed.
        if (viewModel.exitCode == null) GameControls(viewModel.gamepadEvents) { menuOpen = !menuOpen }
        if (AllSettings.showMenuBall.state) {
            FloatingBall(
                position = ballPosition,
                onPositionChanged = { ballPosition = it },
                onClick = { menuOpen = true },
                alpha = AllSettings.menuBallOpacity.state / 100f
            ) {
                Column(modifier = Modifier.padding(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(imageVector = Icons.Filled.Menu, contentDescription = stringResource(R.string.game_menu_title))
                        // The FPS text and its spacer both follow the same setting, so they appear
                        // and disappear together.
                        AnimatedVisibility(AllSettings.showFPS.state, content = ComposableSingletonsGameBallKt.spacerWidthLambda)
                        AnimatedVisibility(AllSettings.showFPS.state) { Text(text = "FPS: ${GameBridge.fps}", style = MaterialTheme.typography.labelSmall) }
                    }
                    // The memory preview and its spacers above and below all follow the memory
                    // setting.
                    AnimatedVisibility(AllSettings.showMemory.state, content = ComposableSingletonsGameBallKt.spacerHeightLambda)
                    AnimatedVisibility(AllSettings.showMemory.state, content = ComposableSingletonsGameBallKt.memoryPreviewLambda)
                    AnimatedVisibility(AllSettings.showMemory.state, content = ComposableSingletonsGameBallKt.spacerHeightEndLambda)
                }
            }
        }
        // Each action that opens another overlay sets menuOpen to false first, so the menu and
        // that overlay are not shown together.
        if (menuOpen) {
            GameMenuSubscreen(
                modifier = Modifier.align(Alignment.CenterStart),
                onClose = { menuOpen = false },
                onForceClose = { menuOpen = false; viewModel.forceClose() },
                onOpenFolder = { menuOpen = false; folder = OpenFolderOperation.OpenFolder(gameDir) },
                onJoystick = { menuOpen = false; joystickOpen = true },
                showLog = showLog,
                onShowLog = { showLog = it }
            )
        }
        (folder as? OpenFolderOperation.OpenFolder)?.let { operation ->
            OpenFolderLayer(operation, { folder = OpenFolderOperation.None }, scope, Modifier.align(Alignment.Center).fillMaxWidth(0.6f).fillMaxHeight(0.9f))
        }
        // Drawn last, so it sits above the log, the ball and the menu.
        if (joystickOpen) JoystickManageDialog { joystickOpen = false }
    }
}

/** 游戏菜单：各项设置，以及强制结束、浏览文件夹与摇杆设置 */
@Composable
private fun GameMenuSubscreen(
    modifier: Modifier,
    onClose: () -> Unit,
    onForceClose: () -> Unit,
    onOpenFolder: () -> Unit,
    onJoystick: () -> Unit,
    showLog: Boolean,
    onShowLog: (Boolean) -> Unit
) {
    val context = LocalContext.current
    Card(modifier = modifier.width(300.dp).fillMaxHeight()) {
        Box(modifier = Modifier.fillMaxWidth(), content = Items.menuTitle)
        LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
            item {
                // Hiding the ball shows a toast, because the menu can then be reached only through
                // the back key, which BackHandler enables when the ball is hidden, or through the
                // controls' menu callback.
                MenuSwitchButton(Modifier.fillMaxWidth(), stringResource(R.string.game_menu_option_show_menu), AllSettings.showMenuBall.state, {
                    AllSettings.showMenuBall.save(it)
                    if (!it) Toast.makeText(context, R.string.game_menu_option_show_menu_hided, Toast.LENGTH_SHORT).show()
                })
            }
            // The log switch shows and changes the screen-level showLog state passed in.
            item { MenuSwitchButton(Modifier.fillMaxWidth(), stringResource(R.string.game_menu_option_switch_log), showLog, onShowLog) }
            // The caller's force-close callback also closes the menu.
            item { TextButton(onClick = onForceClose) { Text(stringResource(R.string.game_menu_option_force_close_text)) } }
            item { TextButton(onClick = onOpenFolder) { Text(stringResource(R.string.files_browse_folder)) } }
            item { TextButton(onClick = onJoystick) { Text(stringResource(R.string.game_styles_joystick)) } }
            // The remaining entries are added as separate lazy items, in this fixed order.
            listOf(
                Items.menuTopSpacer, Items.settingsTopSpacer, Items.showFpsSwitch, Items.showMemorySwitch,
                Items.mouseControlModeList, Items.hideMouseSwitch, Items.enableMouseClickSwitch, Items.mouseSizeSlider,
                Items.cursorSensitivitySlider, Items.mouseCaptureSensitivitySlider, Items.mouseLongPressDelaySlider, Items.gamepadControlSwitch,
                Items.gamepadDeadZoneSlider, Items.gamepadCursorSensitivitySlider, Items.gamepadCameraSensitivitySlider, Items.gestureControlSwitch,
                Items.gestureTapActionList, Items.gestureLongPressActionList, Items.gestureLongPressDelaySlider, Items.menuBallOpacitySlider,
                Items.controlsOpacitySlider, Items.hotbarSpacer, Items.hotbarRuleList, Items.hotbarWidthSlider,
                Items.hotbarHeightSlider
            ).forEach { item(content = it) }
        }
        // Close stays below the list because the list takes the remaining height through weight.
        TextButton(onClick = onClose, modifier = Modifier.align(Alignment.End)) { Text(stringResource(R.string.generic_close)) }
    }
}

/** 摇杆设置，显示在游戏画面之上 */
@Composable
private fun JoystickManageDialog(onClose: () -> Unit) {
    // Null shows the settings card; a loaded style replaces the card with the style editor.
    var style by remember { mutableStateOf<ObservableJoystickStyleConfig?>(null) }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        style?.let { config ->
            Box(modifier = Modifier.width(360.dp)) {
                // Finishing the editor saves the style through ControlLayouts and returns to the
                // card.
                EditJoystickStyleDialog(config, EditJoystickStyleMode.Launcher) {
                    ControlLayouts.saveJoystickStyle(config)
                    style = null
                }
            }
            // Leaves the Box content, so the card is not composed while the editor is shown.
            return@Box
        }
        Card(modifier = Modifier.width(360.dp)) {
            Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(R.string.game_styles_joystick), style = MaterialTheme.typography.titleMedium)
                MenuSwitchButton(Modifier.fillMaxWidth(), stringResource(R.string.game_styles_joystick_enable), AllSettings.joystickControl.state, { AllSettings.joystickControl.save(it) })
                // Size and dead zone update state while dragging and save only when the drag ends;
                // like the switches below, they are disabled while the joystick is off.
                MenuSliderLayout(
                    modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.game_styles_joystick_size),
                    value = AllSettings.joystickSize.state, onValueChange = { AllSettings.joystickSize.updateState(it) },
                    valueRange = getFloatRange(AllSettings.joystickSize), onValueChangeFinished = { AllSettings.joystickSize.save(it) },
                    unit = "%", enabled = AllSettings.joystickControl.state
                )
                MenuSliderLayout(
                    modifier = Modifier.fillMaxWidth(), title = stringResource(R.string.game_styles_joystick_deadzone),
                    value = AllSettings.joystickDeadZone.state, onValueChange = { AllSettings.joystickDeadZone.updateState(it) },
                    valueRange = getFloatRange(AllSettings.joystickDeadZone), onValueChangeFinished = { AllSettings.joystickDeadZone.save(it) },
                    unit = "%", enabled = AllSettings.joystickControl.state
                )
                MenuSwitchButton(Modifier.fillMaxWidth(), stringResource(R.string.game_styles_joystick_can_lock), AllSettings.joystickCanLock.state, { AllSettings.joystickCanLock.save(it) }, AllSettings.joystickControl.state)
                MenuSwitchButton(Modifier.fillMaxWidth(), stringResource(R.string.game_styles_joystick_hide_when_mouse), AllSettings.joystickHideWhenMouse.state, { AllSettings.joystickHideWhenMouse.save(it) }, AllSettings.joystickControl.state)
                // Each press loads the style again with loadJoystickStyle, so the editor starts
                // from what that call returns.
                FilledTonalButton(onClick = { style = ControlLayouts.loadJoystickStyle() }) { Text(stringResource(R.string.game_styles_joystick_edit)) }
                FilledTonalButton(onClick = onClose, modifier = Modifier.align(Alignment.End), content = ComposableSingletonsJoystickManageOperationUIKt.closeButtonLambda)
            }
        }
    }
}
