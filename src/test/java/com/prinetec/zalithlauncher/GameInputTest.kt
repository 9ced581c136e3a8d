/*
 * Launches an installed 1.20.1 and checks that touches, control layouts, the hotbar, the joystick
 * and gamepad input reach the game as events. installAndLogIn gives each test one local account
 * and an installed version, and launch() then waits for the game's "args: " line in the log. The
 * game writes each event it receives to its output, which the log shows, so waitForEvent matches
 * whole lines such as "event: key SPACE down". Settings saved through AllSettings before or during
 * a test change how the same touches are read.
 */
package com.prinetec.zalithlauncher

import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.prinetec.layer_controller.data.ControlLayoutData
import com.prinetec.layer_controller.data.LayerData
import com.prinetec.layer_controller.data.WidgetData
import com.prinetec.layer_controller.data.lang.TranslatableString
import com.prinetec.layer_controller.event.ClickEvent
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.control.ControlLayoutInfo
import com.prinetec.zalithlauncher.game.control.ControlLayouts
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.launch.GameBridge
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import com.prinetec.zalithlauncher.ui.control.HotbarRule
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameInputTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val standInRule = StandInRule()

    @Before
    fun installAndLogIn() {
        // The log has to show on its own, because every check reads events from it.
        AllSettings.showLogAutomatic.save(true)
        rule.runOnIdle {
            runBlocking {
                // Deletes every account first, so Steve, a local account, is the only account at
                // launch. runBlocking inside runOnIdle finishes the account and install work
                // before the refresh and before any test step.
                AccountsManager.accounts.value.forEach { AccountsManager.delete(it) }
                AccountsManager.addLocalAccount("Steve")
                GameInstaller(rule.activity, GameDownloadInfo("1.20.1", "1.20.1")).install()
            }
            VersionsManager.refresh()
        }
    }

    private fun launch() {
        rule.onNodeWithText("Launch game").performClick()
        rule.waitForText("args: ", 30_000)
    }

    /** 游戏把收到的事件写进输出，游戏界面的日志显示它 */
    private fun waitForEvent(event: String) = rule.waitForText("event: $event", 10_000, substring = false)

    /**
     * Looks only at the nodes present now, without waiting, so it proves that the event has not
     * arrived at this moment.
     */
    private fun assertNoEvent(event: String) = assertFalse(rule.onAllNodes(hasText("event: $event")).fetchSemanticsNodes().isNotEmpty())

    /**
     * Injects touches at screen coordinates on the first root node instead of on a named control.
     */
    private fun touch(block: androidx.compose.ui.test.TouchInjectionScope.() -> Unit) = rule.onAllNodes(isRoot())[0].performTouchInput(block)

    /**
     * Builds a 60 by 40 button at y 0 whose id is "w-" plus its text. Callers space x by 200 so
     * the buttons do not overlap.
     */
    private fun widget(text: String, vararg events: ClickEvent, x: Int) =
        WidgetData("w-$text", x = x, y = 0, width = 60f, height = 40f, text = TranslatableString(text, emptyList()), clickEvents = events.toList())

    @Test
    fun aPickedLayoutSendsItsEventsAndSwitchesLayers() {
        val file = ControlLayouts.create(ControlLayoutInfo("Play", "me", "1"))
        ControlLayouts.save(file, ControlLayoutData(
            ControlLayoutData.Info("Play", "me", "1"),
            listOf(
                LayerData("top", "Top", normalButtons = listOf(
                    widget("Jump", ClickEvent(ClickEvent.Type.Key, "SPACE"), x = 0),
                    widget("Extra", ClickEvent(ClickEvent.Type.SwitchLayer, "more"), x = 200),
                    widget("Menu", ClickEvent(ClickEvent.Type.LauncherEvent, "switch_menu"), x = 400)
                )),
                LayerData("more", "More", normalButtons = listOf(
                    widget("Use", ClickEvent(ClickEvent.Type.LauncherEvent, "mouse_right"), x = 600),
                    widget("Up", ClickEvent(ClickEvent.Type.LauncherEvent, "scroll_up_single"), x = 800),
                    widget("Hi", ClickEvent(ClickEvent.Type.LauncherEvent, "send_text:hello"), x = 1000)
                ))
            )
        ))
        // 在设置的控制布局中选择游戏使用的布局
        rule.onNodeWithContentDescription("Settings").performClick()
        // isSelectable here and !isSelectable for Launcher narrow the match to one node carrying
        // that content description.
        rule.onNode(hasContentDescription("Control layouts") and isSelectable()).performScrollTo().performClick()
        rule.onNodeWithText("Use in game").performClick()
        // "Use in game" stores the layout's file name as the active control layout.
        assertEquals(file.name, AllSettings.controlLayout.state)
        rule.onNode(hasContentDescription("Launcher") and !isSelectable()).performClick()
        launch()

        // A down and up on Jump sends two events, key SPACE down and then key SPACE up.
        rule.onNodeWithText("Jump").performTouchInput { down(center); up() }
        waitForEvent("key SPACE down")
        waitForEvent("key SPACE up")
        // Each launcher event becomes one game event: mouse_right a right press, scroll_up_single
        // a scroll of 1, and send_text:hello the text hello.
        listOf("Use" to "mouse right down", "Up" to "scroll 1", "Hi" to "text hello").forEach { (button, event) ->
            rule.onNodeWithText(button).performTouchInput { down(center); up() }
            waitForEvent(event)
        }
        // Extra switches layer "more". Because Use then disappears, the "more" layer was showing
        // and the switch hides it.
        rule.onNodeWithText("Extra").performTouchInput { down(center); up() }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Use")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Menu").performTouchInput { down(center); up() }
        // Menu's switch_menu event opens the menu that holds Force close.
        rule.onNodeWithText("Force close").assertExists()
    }

    @Test
    fun theVirtualMouseSlidesOrFollowsAndTheCameraTurnsWhenGrabbed() {
        AllSettings.cursorSensitivity.save(200)
        launch()
        // 滑动：指针从屏幕中间按两倍灵敏度移动；点按为左键点击；长按按住左键
        touch { down(Offset(100f, 100f)); moveBy(Offset(30f, 10f)); up() }
        // Worked example: with sensitivity 200, the 30, 10 move doubles to 60, 20, so the pointer
        // goes from the middle (400, 200) to 460, 220.
        waitForEvent("cursor 460 220")
        touch { down(Offset(100f, 100f)); up() }
        waitForEvent("mouse left down")
        waitForEvent("mouse left up")

        AllSettings.mouseControlMode.save(MouseControlMode.CLICK)
        // In CLICK mode the pointer goes to where the finger lands, so a press at 300, 50 held
        // past mouseLongPressDelay reports cursor 300 50.
        touch { down(Offset(300f, 50f)); advanceEventTime(AllSettings.mouseLongPressDelay.state + 200L); up() }
        waitForEvent("cursor 300 50")

        // 抓取鼠标后拖动转动视角，手势点按为右键
        AllSettings.gestureControl.save(true)
        // Capture sensitivity 50 halves the drag: a move of 40, 20 is reported as cursor 20 10.
        AllSettings.mouseCaptureSensitivity.save(50)
        // ESCAPE is sent straight through GameBridge, and the test waits for the game to report
        // "grab: true" before dragging.
        GameBridge.sendKey("ESCAPE", true)
        rule.waitForText("grab: true", 10_000, substring = false)
        touch { down(Offset(100f, 100f)); moveBy(Offset(40f, 20f)); up() }
        waitForEvent("cursor 20 10")
        touch { down(Offset(100f, 100f)); up() }
        waitForEvent("mouse right down")
    }

    @Test
    fun hotbarJoystickAndGamepadSendKeys() {
        AllSettings.joystickControl.save(true)
        // The joystick is shown and stays visible while the mouse is in use, so touches on it are
        // read.
        AllSettings.joystickHideWhenMouse.save(false)
        launch()
        // 自动大小的快捷栏在底部中间，第 5 格
        touch { down(Offset(400f, 392f)); up() }
        // Hotbar slots map to number keys, so the fifth slot sends key 5.
        waitForEvent("key 5 down")
        // 自定义大小：整个宽度、下半屏，左边第一格
        AllSettings.hotbarRule.save(HotbarRule.Custom)
        AllSettings.hotbarWidth.save(1000)
        AllSettings.hotbarHeight.save(500)
        touch { down(Offset(40f, 230f)); up() }
        waitForEvent("key 1 down")
        // The rule is set back to Auto so the joystick checks below use the auto-sized hotbar.
        AllSettings.hotbarRule.save(HotbarRule.Auto)

        // 摇杆中心在 (84, 316)，半径 60：向前推按住 W，推到边缘锁定并疾跑，松开后仍保持
        touch { down(Offset(84f, 316f)); moveTo(Offset(84f, 290f)) }
        // Worked example: moving to y 290 is 26 above the centre, inside the 60 radius, so W is
        // pressed.
        waitForEvent("key W down")
        // y 240 is 76 above the centre, past the 60 radius, which locks forward movement and adds
        // LEFT_CONTROL. W stays held after up().
        touch { moveTo(Offset(84f, 240f)); up() }
        waitForEvent("key LEFT_CONTROL down")
        assertNoEvent("key W up")
        // A new tap on the centre releases the lock and sends W up.
        touch { down(Offset(84f, 316f)); up() }
        waitForEvent("key W up")

        // Both events use the current uptime as their down time and event time.
        val time = SystemClock.uptimeMillis()
        rule.runOnIdle {
            // A BUTTON_A press from a gamepad source turns into SPACE. A joystick move with AXIS_X
            // at 1 moves the pointer right, reported as cursor 420 200.
            rule.activity.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD))
            val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_X, 1f) }
            val properties = MotionEvent.PointerProperties().apply { id = 0 }
            rule.activity.dispatchGenericMotionEvent(
                MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 1, arrayOf(properties), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0)
            )
        }
        waitForEvent("key SPACE down")
        waitForEvent("cursor 420 200")
    }
}
