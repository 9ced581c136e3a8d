/*
 * Declares each launcher setting as a unit that registers itself in a list when it is created, so
 * reload can read them all from one private SharedPreferences file. Units hold their defaults
 * until reload runs. Other code reads state and saves through the unit; for example,
 * VersionsManager keeps currentVersion in step with the version folders.
 */
package com.prinetec.zalithlauncher.setting

import android.content.Context
import com.prinetec.layer_controller.utils.snap.SnapMode
import com.prinetec.zalithlauncher.game.path.GamePathManager
import com.prinetec.zalithlauncher.setting.enums.GestureActionType
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import com.prinetec.zalithlauncher.setting.unit.AbstractSettingUnit
import com.prinetec.zalithlauncher.setting.unit.BooleanSettingUnit
import com.prinetec.zalithlauncher.setting.unit.EnumSettingUnit
import com.prinetec.zalithlauncher.setting.unit.IntSettingUnit
import com.prinetec.zalithlauncher.setting.unit.StringSettingUnit
import com.prinetec.zalithlauncher.ui.control.HotbarRule

/**
 * 启动器的全部设置，保存在 SharedPreferences 中
 */
object AllSettings {
    /**
     * Must stay above every setting: object properties initialize top to bottom, so a setting
     * declared earlier would call register while this list is still null.
     */
    private val units = mutableListOf<AbstractSettingUnit<*>>()

    /**
     * Returns the unit itself, so each helper creates and registers the unit in one expression.
     */
    private fun <U : AbstractSettingUnit<*>> U.register(): U = also { units.add(it) }
    private fun bool(key: String, default: Boolean) = BooleanSettingUnit(key, default).register()
    /**
     * The unit keeps min and max, and stored values are clamped into that range when read.
     */
    private fun int(key: String, default: Int, min: Int, max: Int) = IntSettingUnit(key, default, min, max).register()
    private fun string(key: String, default: String) = StringSettingUnit(key, default).register()
    /**
     * reified E lets enumValues list every constant to match stored names against, without passing
     * the class.
     */
    private inline fun <reified E : Enum<E>> enum(key: String, default: E) = EnumSettingUnit(key, default, enumValues<E>().toList()).register()

    /** 从应用的设置文件读取全部设置 */
    fun reload(context: Context) {
        // All units share this one file, each under its own key.
        val prefs = context.getSharedPreferences("launcher_settings", Context.MODE_PRIVATE)
        units.forEach { it.load(prefs) }
    }

    // 游戏
    val versionIsolation = bool("versionIsolation", true)
    val skipGameIntegrityCheck = bool("skipGameIntegrityCheck", false)
    val versionCustomInfo = string("versionCustomInfo", "")
    val javaRuntime = string("javaRuntime", "")
    val autoPickJavaRuntime = bool("autoPickJavaRuntime", true)
    /**
     * Reads outside 256..65536 are clamped; e.g. a stored 100 loads as 256.
     */
    val ramAllocation = int("ramAllocation", 2048, 256, 65536)
    val jvmArgs = string("jvmArgs", "")
    val showLogAutomatic = bool("showLogAutomatic", false)
    val logTextSize = int("logTextSize", 15, 5, 20)
    val logBufferFlushInterval = int("logBufferFlushInterval", 200, 100, 1000)

    // 渲染器
    val gameFullScreen = bool("gameFullScreen", true)
    val resolutionRatio = int("resolutionRatio", 100, 25, 300)
    val sustainedPerformance = bool("sustainedPerformance", false)

    // 启动器
    val currentGamePath = string("currentGamePath", GamePathManager.DEFAULT_ID)
    /**
     * Name of the version folder chosen for launching; VersionsManager falls back to the first
     * valid version when it names no valid one.
     */
    val currentVersion = string("currentVersion", "")
    val currentAccount = string("currentAccount", "")
    val launcherFullScreen = bool("launcherFullScreen", true)

    // 控制
    val showFPS = bool("showFPS", true)
    val showMemory = bool("showMemory", false)
    val showMenuBall = bool("showMenuBall", true)
    val menuBallOpacity = int("menuBallOpacity", 100, 20, 100)
    val controlsOpacity = int("controlsOpacity", 100, 20, 100)
    /**
     * Stored by constant name, so an unknown stored name loads as SLIDE.
     */
    val mouseControlMode = enum("mouseControlMode", MouseControlMode.SLIDE)
    val hideMouse = bool("hideMouse", false)
    val enableMouseClick = bool("enableMouseClick", true)
    val mouseSize = int("mouseSize", 24, 5, 50)
    val cursorSensitivity = int("cursorSensitivity", 100, 25, 300)
    val mouseCaptureSensitivity = int("mouseCaptureSensitivity", 100, 25, 300)
    val mouseLongPressDelay = int("mouseLongPressDelay", 300, 100, 1000)
    val gestureControl = bool("gestureControl", false)
    val gestureTapMouseAction = enum("gestureTapMouseAction", GestureActionType.MOUSE_RIGHT)
    val gestureLongPressMouseAction = enum("gestureLongPressMouseAction", GestureActionType.MOUSE_LEFT)
    val gestureLongPressDelay = int("gestureLongPressDelay", 300, 100, 1000)
    val hotbarRule = enum("hotbarRule", HotbarRule.Auto)
    val hotbarWidth = int("hotbarWidth", 500, 0, 1000)
    val hotbarHeight = int("hotbarHeight", 100, 0, 1000)
    /** 游戏中使用的控制布局（控制布局文件夹中的文件名），为空时不显示 */
    val controlLayout = string("controlLayout", "")

    // 摇杆
    val joystickControl = bool("joystickControl", false)
    val joystickSize = int("joystickSize", 100, 50, 200)
    val joystickDeadZone = int("joystickDeadZone", 20, 0, 90)
    val joystickCanLock = bool("joystickCanLock", true)
    val joystickHideWhenMouse = bool("joystickHideWhenMouse", true)

    // 手柄
    val gamepadControl = bool("gamepadControl", true)
    val gamepadDeadZoneScale = int("gamepadDeadZoneScale", 100, 50, 200)
    val gamepadCursorSensitivity = int("gamepadCursorSensitivity", 100, 25, 300)
    val gamepadCameraSensitivity = int("gamepadCameraSensitivity", 100, 25, 300)

    // 控制布局编辑器
    val editorEnableWidgetSnap = bool("editorEnableWidgetSnap", true)
    val editorSnapInAllLayers = bool("editorSnapInAllLayers", false)
    val editorWidgetSnapMode = enum("editorWidgetSnapMode", SnapMode.FullScreen)
}
