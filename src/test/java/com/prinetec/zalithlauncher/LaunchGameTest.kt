/*
 * Drives MainActivity under Robolectric through launches of an installed 1.20.1 version and checks
 * what the game receives and how the in-game menu behaves. Each test starts from prepare, which
 * empties the versions folder and the account list. Most tests then call launchInstalledVersion,
 * which adds an account, installs the version and presses Launch game. After a launch, tests read
 * launch-report.txt from the version folder for the arguments, the session answer and the memory
 * it lists. GameBridge carries the frame rate and typed commands between the test and the running
 * game, and quitGame uses it to end a run.
 */
package com.prinetec.zalithlauncher

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import com.prinetec.zalithlauncher.game.control.ControlLayouts
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.launch.GameBridge
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.stubs.authServerUrl
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import com.prinetec.zalithlauncher.ui.control.HotbarRule
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LaunchGameTest {
    /**
     * Compose rule that starts MainActivity; tests reach the activity, its clock and the semantics
     * tree through it.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Second JUnit rule, set up before each test and torn down after it; its server is read
     * through standIn.
     */
    @get:Rule
    val standInRule = StandInRule()

    /**
     * A getter, so each access returns the server of the rule for the running test.
     */
    private val standIn get() = standInRule.server

    @Before
    fun prepare() {
        // Runs on the main thread once the UI is idle, so the cleanup does not race the first
        // composition; runBlocking is needed because delete suspends.
        rule.runOnIdle {
            // Deleting the versions folder and then refreshing leaves the manager with no
            // installed version, so each test installs what it needs.
            VersionsManager.versionsHome.deleteRecursively()
            VersionsManager.refresh()
            runBlocking { AccountsManager.accounts.value.forEach { AccountsManager.delete(it) } }
        }
    }

    /**
     * Waits up to 30_000 ms for the text, the same bound launchInstalledVersion and quitGame use
     * for the game.
     */
    private fun waitForText(text: String) = rule.waitForText(text, 30_000)

    /** 一个离线账号（或 [account] 给出的账号）与一个装好的版本，然后启动 */
    private fun launchInstalledVersion(account: suspend () -> Unit = { AccountsManager.addLocalAccount("Steve") }) {
        // The account is added before the install, so both exist when Launch game is pressed; both
        // calls suspend, hence runBlocking.
        runBlocking {
            account()
            GameInstaller(rule.activity, GameDownloadInfo("1.20.1", "1.20.1")).install()
        }
        // Refreshes so the launcher sees the newly installed version before the button is pressed.
        rule.runOnIdle { VersionsManager.refresh() }
        rule.onNodeWithText("Launch game").performClick()
        // The launch counts as started only once the report file exists and already lists
        // maxMemory, so later report() calls find at least that line.
        rule.waitUntil(30_000) { reportFile.isFile && report().contains("maxMemory") }
    }

    /**
     * A getter, so the path follows versionsHome each time it is read.
     */
    private val reportFile get() = File(VersionsManager.versionsHome, "1.20.1/launch-report.txt")

    private fun report() = reportFile.readText()

    /** 游戏运行起来（报告了帧率）后发送 /quit，游戏自己退出 */
    private fun quitGame() {
        // Waiting for a frame rate above zero makes sure the game is running before /quit is sent;
        // the exit text with code 0 confirms that the game ended by itself.
        rule.waitUntil(30_000) { GameBridge.fps > 0 }
        GameBridge.sendText("/quit")
        waitForText("The game exited with code 0")
    }

    private fun openMenuItem(item: String) {
        rule.onNodeWithContentDescription("Game menu").performClick()
        // Index 1 picks the second scrollable node, which these tests treat as the menu list; if a
        // scrollable is added or removed before it, the scroll hits the wrong list.
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText(item))
        rule.onNodeWithText(item).performClick()
    }

    @Test
    fun launchTellsWhyItCannotStart() {
        // With no account, the account message comes first; only once an account exists does the
        // empty broken folder bring up the version message, so this test covers the order of the
        // two checks.
        rule.onNodeWithText("Launch game").performClick()
        rule.onNodeWithText("Add an account before launching the game").assertExists()
        rule.onNodeWithText("Confirm").performClick()
        runBlocking { AccountsManager.addLocalAccount("Steve") }
        // An empty folder with no version files is enough to produce the invalid-version message
        // after a refresh.
        File(VersionsManager.versionsHome, "broken").mkdirs()
        rule.runOnIdle { VersionsManager.refresh() }
        rule.onNodeWithText("Launch game").performClick()
        rule.onNodeWithText("Choose a valid version before launching the game").assertExists()
    }

    @Test
    fun theGameRunsWithTheAccountMemoryAndOfflineServer() {
        // Saves 512 for memory and 50 for the resolution ratio; on a 1080 by 2400 screen, for
        // example, the report must contain --width 540 --height 1200.
        AllSettings.ramAllocation.save(512)
        AllSettings.showLogAutomatic.save(true)
        AllSettings.resolutionRatio.save(50)
        launchInstalledVersion()
        val report = report()
        assertTrue(report.contains("--username Steve --version 1.20.1"))
        assertTrue(report.contains("--uuid ${AccountsManager.offlineUUID("Steve")}"))
        assertTrue(Regex("session: http://127\\.0\\.0\\.1:\\d+/sessionserver\nsession answer: 200 .*\"name\":\"Steve\"").containsMatchIn(report))
        val screen = rule.activity.resources.displayMetrics
        assertTrue(report.contains("--width ${screen.widthPixels / 2} --height ${screen.heightPixels / 2}"))
        // Only the first digit is checked, so any value starting with 5 passes, including one
        // derived from the 512 saved above.
        assertTrue(report.contains("maxMemory: 5"))
        // The line appears on screen without opening the log because showLogAutomatic was saved as
        // true.
        waitForText("args: --username Steve")
        // 游戏的输出也写入启动器日志，可以分享
        assertTrue(PathManager.FILE_LAUNCHER_LOG.readText().contains("args: --username Steve"))
        quitGame()
        // Scrolls to the Close button of the exit screen before pressing it; after that the main
        // screen with Launch game must be back.
        rule.onNodeWithText("Close").performScrollTo().performClick()
        rule.onNodeWithText("Launch game").assertExists()
    }

    @Test
    fun anAuthServerAccountGivesTheGameItsOwnServer() {
        launchInstalledVersion {
            // Logs in against the rule's server, so the session line below must point at the same
            // URL the account was added with and must name Alex.
            AccountsManager.addAuthServer(standIn.authServerUrl)
            AccountsManager.login(AccountsManager.authServers.value.single(), "alex@example.org", "secret")
        }
        // Regex.escape keeps the dots and the colon in the URL from acting as regex syntax.
        assertTrue(Regex("session: ${Regex.escape(standIn.authServerUrl)}/sessionserver\nsession answer: 200 .*\"name\":\"Alex\"").containsMatchIn(report()))
    }

    @Test
    fun damagedFilesStopTheLaunchUnlessTheCheckIsSkipped() {
        launchInstalledVersion()
        quitGame()
        rule.onNodeWithText("Close").performScrollTo().performClick()
        // Walks the whole game folder and takes the first file under a libraries path; any one
        // library file whose contents change is enough for the check.
        val library = VersionsManager.versionsHome.parentFile!!.walk().first { it.path.contains("/libraries/") && it.isFile }
        // Appending one byte alters the file, so the integrity check must report it by its
        // absolute path.
        library.appendText("x")
        rule.onNodeWithText("Launch game").performClick()
        waitForText("${library.absolutePath} is missing or damaged")
        rule.onNodeWithText("Confirm").performClick()
        // With the check skipped, the same damaged file no longer stops the launch, and the game
        // must still run and quit.
        AllSettings.skipGameIntegrityCheck.save(true)
        rule.onNodeWithText("Launch game").performClick()
        quitGame()
    }

    @Test
    fun menuBallSwitchBackKeyReadoutsAndLogFollowTheirSettings() {
        AllSettings.logTextSize.save(20)
        launchInstalledVersion()
        // The log is not shown until it is opened from the menu, so the game's argument line must
        // not be on screen yet.
        rule.onNodeWithText("args: --username Steve", substring = true).assertDoesNotExist()
        // Waits until the readout has moved past FPS: 0, then checks that a readout still exists.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("FPS: 0").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("FPS:", substring = true).assertExists()
        openMenuItem("Show log")
        waitForText("args: --username Steve")
        val layouts = mutableListOf<androidx.compose.ui.text.TextLayoutResult>()
        // GetTextLayoutResult fills the list with the rendered layout, which gives the font size
        // actually used; it must match the 20 saved to logTextSize.
        rule.onNodeWithText("args: --username Steve", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsActions.GetTextLayoutResult].action!!(layouts)
        assertEquals(20f, layouts.single().layoutInput.style.fontSize.value)

        // 内存读数约每秒刷新
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Show memory"))
        // Turns on the memory readout, then closes the menu through the last of the Close nodes.
        rule.onNodeWithText("Show memory").performClick()
        rule.onAllNodesWithText("Close").onLast().performClick()
        // With 8 GiB total and 6 GiB available, the used amount is 8192 - 6144 = 2048 MiB, shown
        // as 2048MB/8192MB.
        val memory = android.app.ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30; availMem = 6L shl 30 }
        shadowOf(rule.activity.getSystemService(android.app.ActivityManager::class.java)).setMemoryInfo(memory)
        // Advancing the Compose clock by 1.1 seconds passes the roughly one-second refresh, so the
        // new memory info is read.
        rule.mainClock.advanceTimeBy(1_100)
        waitForText("2048MB/8192MB")

        // Hiding the ball shows a toast and removes the Game menu node; the back button then opens
        // the menu, which offers Force close.
        openMenuItem("Show menu ball")
        assertEquals("The menu ball is hidden: press back to open the menu", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        rule.onNodeWithContentDescription("Game menu").assertDoesNotExist()
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Force close").assertExists()
    }

    @Test
    fun settingsSlidersKeepATappedValueAndRendererSettingsApplyToTheGame() {
        AllSettings.sustainedPerformance.save(true)
        launchInstalledVersion()
        // The private flag and field are read by reflection from WindowManager.LayoutParams;
        // sustainedMode tests that bit in the current window attributes.
        val params = android.view.WindowManager.LayoutParams::class.java
        val sustained = params.getField("PRIVATE_FLAG_SUSTAINED_PERFORMANCE_MODE").getInt(null)
        fun sustainedMode() = params.getField("privateFlags").getInt(rule.activity.window.attributes) and sustained != 0
        // Set while the game runs because sustainedPerformance was saved before the launch.
        assertTrue(sustainedMode())
        rule.onNodeWithContentDescription("Game menu").performClick()
        val menu = rule.onAllNodes(hasScrollToNodeAction())[1]
        menu.performScrollToNode(hasText("Mouse size"))
        // Finds the slider by its semantics: value 24 in the range 5 to 50 with no steps;
        // SetProgress to 40 acts as a tap on that value, which must be saved to mouseSize as 40.
        rule.onAllNodes(androidx.compose.ui.test.hasProgressBarRangeInfo(androidx.compose.ui.semantics.ProgressBarRangeInfo(24f, 5f..50f, 0)))
            .onFirst().performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.SetProgress) { it(40f) }
        assertEquals(40, AllSettings.mouseSize.state)
        rule.onAllNodesWithText("Close").onLast().performClick()
        quitGame()
        rule.onNodeWithText("Close").performScrollTo().performClick()
        rule.waitForIdle()
        // After the game exits and the exit screen closes, the flag must be cleared from the
        // window.
        assertFalse(sustainedMode())
    }

    @Test
    fun menuBallOpensTheMenuAndJoystickSettings() {
        AllSettings.showMenuBall.save(true)
        launchInstalledVersion()
        val ball = rule.onNodeWithContentDescription("Game menu")
        val before = ball.getUnclippedBoundsInRoot()
        // Drags 150 right and 120 down over 300 ms; the ball must end up both further right and
        // further down.
        ball.performTouchInput { swipe(center, center + Offset(150f, 120f), 300) }
        val after = ball.getUnclippedBoundsInRoot()
        assertTrue(after.left > before.left && after.top > before.top)
        rule.onNodeWithContentDescription("Game menu").performClick()
        val menu = rule.onAllNodes(hasScrollToNodeAction())[1]
        menu.performScrollToNode(hasText("Custom"))
        rule.onNodeWithText("Custom").performClick()
        // Each menu option writes its setting at once, so it is checked without closing the menu.
        assertEquals(HotbarRule.Custom, AllSettings.hotbarRule.state)
        menu.performScrollToNode(hasText("Show memory"))
        rule.onNodeWithText("Show memory").performClick()
        // Show memory toggles, so its state must be the opposite of the default.
        assertEquals(!AllSettings.showMemory.defaultValue, AllSettings.showMemory.state)

        menu.performScrollToNode(hasText("Joystick"))
        rule.onNodeWithText("Joystick").performClick()
        rule.onNodeWithText("Use joystick").performClick()
        assertTrue(AllSettings.joystickControl.state)
        rule.onNodeWithText("Edit joystick style").performScrollTo().performClick()
        // Opens the colour field showing #FFFFFFFF and types a new ARGB value; FF123456 must reach
        // the saved joystick style as Color(0xFF123456).
        rule.onNode(hasText("#FFFFFFFF", substring = true) and hasClickAction()).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("FF123456")
        rule.onNodeWithText("Confirm").performClick()
        rule.onAllNodesWithText("Close").onLast().performClick()
        assertEquals(Color(0xFF123456), ControlLayouts.loadJoystickStyle().joystickColor)
        // Closes the dialog that holds Use joystick, picked by that sibling because several Close
        // nodes exist.
        rule.onNode(hasText("Close") and hasAnySibling(hasText("Use joystick"))).performScrollTo().performClick()
        rule.onNodeWithText("Use joystick").assertDoesNotExist()

        // 窗口变矮后拖动，菜单球仍停在可见区域内
        rule.runOnIdle { rule.activity.findViewById<android.view.View>(android.R.id.content)!!.setPadding(0, 0, 0, 200) }
        ball.performTouchInput { swipe(center, center + Offset(0f, 380f), 300) }
        assertTrue(ball.getUnclippedBoundsInRoot().bottom <= rule.onRoot().getUnclippedBoundsInRoot().bottom)
    }

    @Test
    fun folderBrowserListsFoldersFirstAndNavigates() {
        // Without version isolation, the browser opens at the game folder, the parent of
        // versionsHome, which is where the notes file is written.
        AllSettings.versionIsolation.save(false)
        launchInstalledVersion()
        val game = VersionsManager.versionsHome.parentFile!!
        File(game, "a-notes.txt").writeText("notes")
        rule.onNodeWithContentDescription("Game menu").performClick()
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Browse folder"))
        rule.onNodeWithText("Browse folder").performClick()
        waitForText("assets/")
        // Counts the nodes whose text contains a slash, which includes folder entries such as
        // assets/ and versions/; at least three are expected.
        val names = rule.onAllNodes(hasText("/", substring = true)).fetchSemanticsNodes().size
        assertTrue(names >= 3)
        rule.onNodeWithText("a-notes.txt").assertExists()
        // Opening versions/ must list the installed 1.20.1/, and Back to parent folder must return
        // to the list that holds a-notes.txt.
        rule.onNodeWithText("versions/").performClick()
        waitForText("1.20.1/")
        rule.onNodeWithText("Back to parent folder").performClick()
        waitForText("a-notes.txt")
    }

    @Test
    fun folderBrowserDeletesAndImportsButRefusesNamesOutsideTheFolder() {
        launchInstalledVersion()
        // 版本隔离时浏览的是游戏运行的版本文件夹
        val game = File(VersionsManager.versionsHome, "1.20.1")
        val notes = File(game, "a-notes.txt").apply { writeText("notes") }
        rule.onNodeWithContentDescription("Game menu").performClick()
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Browse folder"))
        rule.onNodeWithText("Browse folder").performClick()
        waitForText("a-notes.txt")
        // The Delete button is found through its parent holding the file name, so only that row's
        // button is pressed; after Confirm both the file and its row must be gone.
        rule.onNode(hasContentDescription("Delete") and hasParent(hasText("a-notes.txt", substring = true))).performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(10_000) { !notes.exists() && rule.onAllNodesWithText("a-notes.txt").fetchSemanticsNodes().isEmpty() }

        // The file to import sits in the cache folder and is returned as if a file picker had
        // chosen it.
        val picked = File(rule.activity.cacheDir, "map.txt").apply { writeText("map") }
        rule.onNodeWithText("Import").performClick()
        val shadow = shadowOf(rule.activity)
        // Import starts an activity for result, and the test answers it with a ClipData holding
        // two URIs.
        val request = shadow.nextStartedActivityForResult
        val result = Intent().apply {
            // The second URI's last segment encodes ../escape.txt, a name that points outside the
            // folder; it must be refused while the first file is still copied.
            clipData = ClipData.newRawUri("", Uri.fromFile(picked)).apply { addItem(ClipData.Item(Uri.parse("file:///tmp/..%2Fescape.txt"))) }
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result)
        waitForText("map.txt")
        assertEquals("map", File(game, "map.txt").readText())
        waitWithLooper { ShadowDialog.getLatestDialog() != null }
        // The refusal shows as a dialog naming the bad file, and nothing may be written into the
        // parent folder.
        assertTrue(ShadowDialog.getLatestDialog().message().contains("Invalid file name: ../escape.txt"))
        assertFalse(File(game.parentFile, "escape.txt").exists())
    }
}
