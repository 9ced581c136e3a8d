/*
 * Turns touches and gamepad events over the game view into input sent through GameBridge.
 * GameControls loads the chosen control layout once, builds a VirtualMouse for the current screen
 * size, feeds gamepad events to handleGamepad, and stacks the touch mouse area, the hotbar, the
 * layout's widgets and an optional joystick. Whether the game is grabbing the mouse steers most
 * paths: pointer versus camera movement, which long-press delay and buttons apply, whether the
 * cursor is drawn and whether the joystick shows. Several values are read from AllSettings on each
 * event, so setting changes take effect on the next touch or send.
 */
package com.prinetec.zalithlauncher.ui.control

import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.annotation.StringRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.prinetec.layer_controller.event.ClickEvent
import com.prinetec.layer_controller.layout.TextButton
import com.prinetec.layer_controller.observable.ObservableControlLayout
import com.prinetec.layer_controller.observable.ObservableJoystickStyleConfig
import com.prinetec.layer_controller.observable.ObservableNormalData
import com.prinetec.layer_controller.utils.getWidgetPosition
import com.prinetec.layer_controller.utils.snap.SnapMode
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.control.ControlLayouts
import com.prinetec.zalithlauncher.game.launch.GameBridge
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.GestureActionType
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** 控件的启动器事件（ClickEvent.Type.LauncherEvent）的值与名称；发送文字的值为 "send_text:" 加上文字 */
enum class LauncherEventType(val key: String, @StringRes val nameRes: Int) {
    MOUSE_LEFT("mouse_left", R.string.control_editor_edit_event_launcher_mouse_left),
    MOUSE_MIDDLE("mouse_middle", R.string.control_editor_edit_event_launcher_mouse_middle),
    MOUSE_RIGHT("mouse_right", R.string.control_editor_edit_event_launcher_mouse_right),
    SCROLL_UP("scroll_up", R.string.control_editor_edit_event_launcher_mouse_scroll_up),
    SCROLL_UP_SINGLE("scroll_up_single", R.string.control_editor_edit_event_launcher_mouse_scroll_up_single),
    SCROLL_DOWN("scroll_down", R.string.control_editor_edit_event_launcher_mouse_scroll_down),
    SCROLL_DOWN_SINGLE("scroll_down_single", R.string.control_editor_edit_event_launcher_mouse_scroll_down_single),
    /**
     * The key works as a prefix: ControlWidgets matches any event key starting with it, e.g.
     * "send_text:hello", and sends the text after the prefix.
     */
    SEND_TEXT("send_text:", R.string.control_editor_edit_event_launcher_send_text),
    SWITCH_MENU("switch_menu", R.string.control_editor_edit_event_launcher_switch_menu)
}

/**
 * Every gesture action other than MOUSE_LEFT maps to the right button.
 */
private val GestureActionType.button get() = if (this == GestureActionType.MOUSE_LEFT) "left" else "right"

/** 手柄按钮对应的游戏按键；其余按钮以其名称发送 */
private val GAMEPAD_KEYS = mapOf(
    KeyEvent.KEYCODE_BUTTON_A to "SPACE", KeyEvent.KEYCODE_BUTTON_B to "LEFT_SHIFT", KeyEvent.KEYCODE_BUTTON_X to "Q",
    KeyEvent.KEYCODE_BUTTON_Y to "E", KeyEvent.KEYCODE_BUTTON_START to "ESCAPE", KeyEvent.KEYCODE_BUTTON_SELECT to "TAB"
)

/** 虚拟鼠标：未抓取鼠标时为屏幕上的指针，抓取时累计视角的转动；位置按分辨率比例换算到游戏窗口 */
private class VirtualMouse(private val screen: IntSize) {
    // Held as Compose state so the drawn cursor follows it; it starts at the screen center.
    var pointer by mutableStateOf(Offset(screen.width / 2f, screen.height / 2f))
        private set
    // Running sum of all camera deltas; the game receives this total, not each single delta.
    private var camera = Offset.Zero
    // resolutionRatio is a percentage read on every send, e.g. 50 turns a pointer at (1000, 400)
    // into (500, 200) in game coordinates.
    private val ratio get() = AllSettings.resolutionRatio.state / 100f

    fun moveTo(position: Offset) {
        // Clamped to the screen, with both edges included, before being stored and sent.
        pointer = Offset(position.x.coerceIn(0f, screen.width.toFloat()), position.y.coerceIn(0f, screen.height.toFloat()))
        GameBridge.sendCursor(pointer * ratio)
    }

    /** 按灵敏度（百分比）移动指针，抓取鼠标时转动视角 */
    fun moveBy(delta: Offset, sensitivity: Int) {
        // While grabbed, the on-screen pointer stays put and only the camera total moves.
        if (GameBridge.isGrabbing) {
            camera += delta * (sensitivity / 100f)
            GameBridge.sendCursor(camera * ratio)
        } else {
            moveTo(pointer + delta * (sensitivity / 100f))
        }
    }
}

/**
 * Sends a press and an immediate release, so a full click happens in one call.
 */
private fun click(button: String) {
    GameBridge.sendMouseButton(button, true)
    GameBridge.sendMouseButton(button, false)
}

/** 跟踪 [id] 这根手指直到抬起（返回 true），或在 [stopOnMove] 时直到它移动超过触摸阈值（返回 false） */
private suspend fun AwaitPointerEventScope.follow(id: PointerId, start: Offset, stopOnMove: Boolean, onMove: (Offset) -> Unit): Boolean {
    // Without stopOnMove, moved starts true, so every movement is reported at once with no
    // touch-slop wait.
    var moved = !stopOnMove
    while (true) {
        // If this finger is missing from an event, the gesture counts as ended, the same as a
        // lift.
        val change = awaitPointerEvent().changes.firstOrNull { it.id == id } ?: return true
        if (!change.pressed) return true
        // Consumed so other pointer handlers do not act on the same change.
        change.consume()
        if (!moved && (change.position - start).getDistance() > viewConfiguration.touchSlop) moved = true
        if (moved) onMove(change.position)
        // The move that crosses the slop has already been passed to onMove before false is
        // returned.
        if (stopOnMove && moved) return false
    }
}

/**
 * 游戏画面上的输入层：虚拟鼠标（或抓取鼠标时的视角与手势）、快捷栏、所选控制布局的控件与摇杆，
 * 以及 [gamepadEvents] 中的手柄事件，均经 [GameBridge] 发给游戏；[onSwitchMenu] 打开或关闭游戏菜单
 */
@Composable
fun GameControls(gamepadEvents: Flow<InputEvent>, onSwitchMenu: () -> Unit) {
    // Loaded once per composition; an empty setting or any load failure gives null, and then no
    // layout widgets are shown.
    val layout = remember {
        AllSettings.controlLayout.state.takeIf { it.isNotEmpty() }
            ?.let { runCatching { ObservableControlLayout(ControlLayouts.load(File(PathManager.DIR_CONTROL_LAYOUTS, it))) }.getOrNull() }
    }
    // Fallback joystick colors, used when no layout is loaded or the layout has no joystick style.
    val launcherJoystickStyle = remember { ControlLayouts.loadJoystickStyle() }
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Screen size in pixels, so touch positions and the mouse share one coordinate space.
        val screen = with(LocalDensity.current) { IntSize(maxWidth.roundToPx(), maxHeight.roundToPx()) }
        // A new size builds a new mouse, which re-centers the pointer and drops the camera total.
        val mouse = remember(screen) { VirtualMouse(screen) }
        // Keyed on the mouse so collection restarts against the current mouse after a resize.
        LaunchedEffect(mouse) { gamepadEvents.collect { handleGamepad(it, mouse) } }
        MouseArea(mouse)
        Hotbar(screen, Modifier.align(Alignment.BottomCenter))
        // controlsOpacity is a percentage; it dims widgets and joystick but not the cursor or
        // hotbar.
        Box(modifier = Modifier.fillMaxSize().alpha(AllSettings.controlsOpacity.state / 100f)) {
            layout?.let { ControlWidgets(it, screen, onSwitchMenu) }
            // Shown only when enabled, and then either while grabbed or when it is not set to hide
            // while the mouse is in use.
            if (AllSettings.joystickControl.state && (GameBridge.isGrabbing || !AllSettings.joystickHideWhenMouse.state)) {
                Joystick(layout?.joystickStyle ?: launcherJoystickStyle, Modifier.align(Alignment.BottomStart))
            }
        }
    }
}

/** 手柄：摇杆移动指针或视角，按钮发送按键 */
private fun handleGamepad(event: InputEvent, mouse: VirtualMouse) {
    when (event) {
        is MotionEvent -> {
            // Dead-zone scale is a percentage of 0.1 stick units, e.g. scale 200 ignores
            // deflections up to 0.2.
            val deadZone = 0.1f * AllSettings.gamepadDeadZoneScale.state / 100f
            // Chosen per event, so camera and cursor use separate sensitivities depending on the
            // current grab state.
            val sensitivity = if (GameBridge.isGrabbing) AllSettings.gamepadCameraSensitivity.state else AllSettings.gamepadCursorSensitivity.state
            // Left stick (X, Y) and right stick (Z, RZ) both drive the same mouse; one event can
            // move it twice.
            listOf(MotionEvent.AXIS_X to MotionEvent.AXIS_Y, MotionEvent.AXIS_Z to MotionEvent.AXIS_RZ).forEach { (x, y) ->
                val stick = Offset(event.getAxisValue(x), event.getAxisValue(y))
                // Movement happens once per motion event, e.g. full deflection 1.0 at sensitivity
                // 100 moves 20 pixels.
                if (stick.getDistance() > deadZone) mouse.moveBy(stick * 20f, sensitivity)
            }
        }
        is KeyEvent -> if (event.repeatCount == 0) {
            // Key repeats are skipped; unmapped buttons send their name without the prefix, e.g.
            // KEYCODE_BUTTON_L1 becomes "BUTTON_L1". Only ACTION_DOWN counts as pressed, any other
            // action as released.
            GameBridge.sendKey(GAMEPAD_KEYS[event.keyCode] ?: KeyEvent.keyCodeToString(event.keyCode).removePrefix("KEYCODE_"), event.action == KeyEvent.ACTION_DOWN)
        }
    }
}

/** 全屏的触摸区域：未抓取鼠标时操作虚拟鼠标，抓取时转动视角并按手势设置点击 */
@Composable
private fun MouseArea(mouse: VirtualMouse) {
    // Used as the pointerInput key, so the gesture handler restarts with the new value whenever
    // the grab state changes.
    val grabbed = GameBridge.isGrabbing
    Box(modifier = Modifier.fillMaxSize().pointerInput(grabbed) {
        awaitEachGesture {
            val down = awaitFirstDown()
            // Read at each touch down, so a mode change applies from the next gesture.
            val clickMode = AllSettings.mouseControlMode.state == MouseControlMode.CLICK
            var last = down.position
            // Grabbed turns the camera by relative motion; click mode jumps the pointer to the
            // finger; otherwise the pointer moves relatively like a trackpad.
            val onMove = { position: Offset ->
                when {
                    grabbed -> mouse.moveBy(position - last, AllSettings.mouseCaptureSensitivity.state)
                    clickMode -> mouse.moveTo(position)
                    else -> mouse.moveBy(position - last, AllSettings.cursorSensitivity.state)
                }
                last = position
            }
            // In click mode the pointer jumps to the finger as soon as it touches.
            if (!grabbed && clickMode) mouse.moveTo(down.position)
            // Grabbed gestures and pointer control use separate long-press delays.
            val holdDelay = (if (grabbed) AllSettings.gestureLongPressDelay else AllSettings.mouseLongPressDelay).state.toLong()
            // 在长按时间内抬起为点按，移动了为拖动，都没有为长按
            val released = withTimeoutOrNull(holdDelay) { follow(down.id, down.position, true, onMove) }
            // Set only when the delay ran out with no lift or move (released is null); without a
            // grab the hold drags with the left button, while grabbed it uses the configured
            // gesture action, or nothing when gestures are off.
            val holdButton = when {
                !grabbed -> "left"
                AllSettings.gestureControl.state -> AllSettings.gestureLongPressMouseAction.state.button
                else -> null
            }.takeIf { released == null }
            holdButton?.let { GameBridge.sendMouseButton(it, true) }
            // After a drag or a hold, keeps forwarding movement until the finger lifts; after a
            // tap the finger is already up.
            if (released != true) follow(down.id, down.position, false, onMove)
            // The held button is released only after the finger lifts, so a hold can drag.
            holdButton?.let { GameBridge.sendMouseButton(it, false) }
            // Only taps click: grabbed taps need gesture control, other taps need click mode or
            // enableMouseClick, and otherwise a tap just moves the pointer.
            if (released == true) {
                when {
                    grabbed -> if (AllSettings.gestureControl.state) click(AllSettings.gestureTapMouseAction.state.button)
                    clickMode || AllSettings.enableMouseClick.state -> click("left")
                }
            }
        }
    }) {
        // The cursor is drawn only while not grabbed and not hidden by the setting.
        if (!grabbed && !AllSettings.hideMouse.state) {
            val size = AllSettings.mouseSize.state.dp
            // The canvas's top-left corner sits on the pointer, so the arrow's tip marks the exact
            // pointer spot.
            Canvas(modifier = Modifier.offset { IntOffset(mouse.pointer.x.roundToInt(), mouse.pointer.y.roundToInt()) }.size(size)) {
                val arrow = Path().apply {
                    // Triangle with its tip at the top-left, running down the left edge and back
                    // at 70% of width and height.
                    moveTo(0f, 0f); lineTo(0f, this@Canvas.size.height); lineTo(this@Canvas.size.width * 0.7f, this@Canvas.size.height * 0.7f); close()
                }
                drawPath(arrow, Color.White)
                drawPath(arrow, Color.Black, style = Stroke(1.dp.toPx()))
            }
        }
    }
}

/** 快捷栏：底部中间的触摸区域，点按第 n 个九分之一发送按键 n */
@Composable
private fun Hotbar(screen: IntSize, modifier: Modifier) {
    val size = if (AllSettings.hotbarRule.state == HotbarRule.Auto) {
        // 与游戏按屏幕大小选择的界面缩放一致：快捷栏为 182×22 个界面像素
        val scale = max(1, min(screen.width / 320, screen.height / 240))
        IntSize(182 * scale, 22 * scale)
    } else {
        // Manual sizes are per mille of the screen, e.g. width 500 on 1920 pixels gives 960.
        IntSize(screen.width * AllSettings.hotbarWidth.state / 1000, screen.height * AllSettings.hotbarHeight.state / 1000)
    }
    val density = LocalDensity.current
    // Keyed on size so the tap handler always divides by the current bar width.
    Box(modifier = modifier.size(with(density) { size.width.toDp() }, with(density) { size.height.toDp() }).pointerInput(size) {
        detectTapGestures { offset ->
            val slot = (offset.x / size.width * 9).toInt().coerceIn(0, 8) + 1
            GameBridge.sendKey("$slot", true)
            GameBridge.sendKey("$slot", false)
        }
    })
}

/** 控制布局中显示的控制层（第一个在最上面）；按下按钮时执行它的事件 */
@Composable
private fun ControlWidgets(layout: ObservableControlLayout, screen: IntSize, onSwitchMenu: () -> Unit) {
    val layers by layout.layers.collectAsState()
    val styles by layout.styles.collectAsState()
    // UUIDs of layers hidden by SwitchLayer events; it lives only as long as this composable.
    var hidden by remember { mutableStateOf(emptySet<String>()) }
    val scope = rememberCoroutineScope()
    // Repeating scroll jobs, one per held button, cancelled on release.
    val scrolling = remember { mutableMapOf<ObservableNormalData, Job>() }
    val isDark = isSystemInDarkTheme()

    fun press(button: ObservableNormalData, pressed: Boolean) {
        // Stored on the button so it renders pressed.
        button.isPressed = pressed
        button.clickEvents.value.forEach { event ->
            when (event.type) {
                ClickEvent.Type.Key -> GameBridge.sendKey(event.key, pressed)
                // Acts on press only and toggles, e.g. first press hides the layer, the next shows
                // it again.
                ClickEvent.Type.SwitchLayer -> if (pressed) hidden = if (event.key in hidden) hidden - event.key else hidden + event.key
                // Exact key match, or a prefix match for SEND_TEXT; an unknown key gives null and
                // is ignored.
                ClickEvent.Type.LauncherEvent -> when (val type = LauncherEventType.entries.firstOrNull { it.key == event.key || it == LauncherEventType.SEND_TEXT && event.key.startsWith(it.key) }) {
                    // E.g. "mouse_middle" becomes "middle", sent with the same pressed state as
                    // the control.
                    LauncherEventType.MOUSE_LEFT, LauncherEventType.MOUSE_MIDDLE, LauncherEventType.MOUSE_RIGHT ->
                        GameBridge.sendMouseButton(type.key.removePrefix("mouse_"), pressed)
                    LauncherEventType.SCROLL_UP_SINGLE, LauncherEventType.SCROLL_DOWN_SINGLE ->
                        if (pressed) GameBridge.sendScroll(if (type == LauncherEventType.SCROLL_UP_SINGLE) 1 else -1)
                    // 按住时持续滚动
                    LauncherEventType.SCROLL_UP, LauncherEventType.SCROLL_DOWN -> if (pressed) {
                        // Scrolls one step every 100 ms until the matching release cancels the
                        // job.
                        scrolling[button] = scope.launch {
                            while (true) {
                                GameBridge.sendScroll(if (type == LauncherEventType.SCROLL_UP) 1 else -1)
                                delay(100)
                            }
                        }
                    } else {
                        scrolling.remove(button)?.cancel()
                    }
                    // E.g. key "send_text:/home" sends "/home".
                    LauncherEventType.SEND_TEXT -> if (pressed) GameBridge.sendText(event.key.removePrefix(type.key))
                    LauncherEventType.SWITCH_MENU -> if (pressed) onSwitchMenu()
                    null -> {}
                }
            }
        }
    }

    // Reversed so the first layer is composed last and drawn on top; hidden layers are skipped
    // entirely.
    layers.asReversed().filter { it.uuid !in hidden }.forEach { layer ->
        val textBoxes by layer.textBoxes.collectAsState()
        val buttons by layer.normalButtons.collectAsState()
        (textBoxes + buttons).forEach { widget ->
            Box(modifier = Modifier.offset { getWidgetPosition(widget, widget.renderSize, screen).let { IntOffset(it.x.toInt(), it.y.toInt()) } }.onSizeChanged(widget::setInternalRenderSize)) {
                // Text boxes are not ObservableNormalData, so they get no press handling and a
                // null onPressChange.
                val button = widget as? ObservableNormalData
                // Shown in play mode: snapping is off, and drawing, cancel and click callbacks do
                // nothing, so only onPressChange sends input.
                TextButton(
                    editMode = false, data = widget, styles = styles, screenSize = screen, isDark = isDark,
                    enableSnap = false, snapMode = SnapMode.FullScreen, localSnapRange = 0.dp, widgetsProvider = { emptyList() },
                    snapThresholdValue = 0.dp, onDraw = { _, _ -> }, onCancel = {}, isPressed = button?.isPressed == true, onButtonClicked = {},
                    onPressChange = button?.let { { pressed -> press(it, pressed) } }
                )
            }
        }
    }
}

/**
 * 摇杆：死区外的方向按住移动键（W、A、S、D）；可锁定时推到前方边缘锁定前进并按住疾跑，再次触摸解除
 */
@Composable
private fun Joystick(style: ObservableJoystickStyleConfig, modifier: Modifier) {
    // Knob position in joystick units, kept within the unit circle for drawing.
    var knob by remember { mutableStateOf(Offset.Zero) }
    var atEdge by remember { mutableStateOf(false) }
    var locked by remember { mutableStateOf(false) }
    // Keys currently held down, compared with each update so only changes are sent.
    val held = remember { mutableSetOf<String>() }

    /** [position] 为相对摇杆中心的位置，半径为 1 */
    fun update(position: Offset) {
        val distance = position.getDistance()
        // Clamped to the rim, e.g. (1.2, -1.6) at distance 2 becomes (0.6, -0.8).
        knob = if (distance > 1f) position / distance else position
        // Screen y grows downward, so this needs the stick at or past the rim and within about 45
        // degrees of straight up.
        atEdge = AllSettings.joystickCanLock.state && distance >= 1f && position.y < -0.7f * distance
        // Once set, the lock stays through release and is cleared only by the next touch.
        if (atEdge) locked = true
        val keys = mutableSetOf<String>()
        // joystickDeadZone is a percentage of the radius, e.g. 20 ignores anything within 0.2.
        if (distance * 100 > AllSettings.joystickDeadZone.state) {
            // A share of 0.38 lets two keys combine on diagonals, e.g. (0.7, -0.7) holds both W
            // and D.
            if (position.y < -0.38f * distance) keys += "W"
            if (position.y > 0.38f * distance) keys += "S"
            if (position.x < -0.38f * distance) keys += "A"
            if (position.x > 0.38f * distance) keys += "D"
        }
        // While locked, forward and LEFT_CONTROL stay held whatever the stick does.
        if (locked) keys += listOf("W", "LEFT_CONTROL")
        (held - keys).forEach { GameBridge.sendKey(it, false) }
        (keys - held).forEach { GameBridge.sendKey(it, true) }
        // After sending only the differences, the held set is replaced with the new keys.
        held.clear()
        held += keys
    }

    // joystickSize is a percentage of 120 dp, e.g. 150 gives 180 dp.
    val size = (120 * AllSettings.joystickSize.state / 100).dp
    Canvas(modifier = modifier.padding(24.dp).size(size).pointerInput(Unit) {
        awaitEachGesture {
            val down = awaitFirstDown()
            // Center and radius come from the touch area, which the size modifier keeps square.
            val center = Offset(this.size.width / 2f, this.size.height / 2f)
            val radius = this.size.width / 2f
            // A new touch clears the lock; the first update can set it again if this touch starts
            // at the top rim.
            locked = false
            update((down.position - center) / radius)
            // Movements go to update from the first one, without any touch-slop wait.
            follow(down.id, down.position, false) { update((it - center) / radius) }
            // Returning to the center releases every key except those held by an active lock.
            update(Offset.Zero)
        }
    }) {
        // Drawing uses the canvas's smaller side as the radius.
        val radius = this.size.minDimension / 2
        drawCircle(style.backgroundColor)
        drawCircle(style.borderColor, style = Stroke(2.dp.toPx()))
        // Small mark near the top showing where to push to lock.
        if (AllSettings.joystickCanLock.state) drawCircle(style.lockMarkColor, radius / 10, Offset(center.x, radius / 5))
        // Locked color takes priority over the can-lock color.
        val color = when {
            locked -> style.joystickLockedColor
            atEdge -> style.joystickCanLockColor
            else -> style.joystickColor
        }
        // The knob travels at most two thirds of the radius from the center.
        drawCircle(color, radius / 3, center + knob * (radius * 2 / 3))
    }
}
