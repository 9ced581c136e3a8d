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
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.setting.AllSettings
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
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val standInRule = StandInRule()

    private val standIn get() = standInRule.server

    @Before
    fun prepare() {
        rule.runOnIdle {
            VersionsManager.versionsHome.deleteRecursively()
            VersionsManager.refresh()
            runBlocking { AccountsManager.accounts.value.forEach { AccountsManager.delete(it) } }
        }
    }

    private fun waitForText(text: String) = rule.waitForText(text, 30_000)

    /** 一个离线账号与一个装好的版本，然后启动 */
    private fun launchInstalledVersion() {
        runBlocking {
            AccountsManager.addLocalAccount("Steve")
            GameInstaller(rule.activity, GameDownloadInfo("1.20.1", "1.20.1")).install()
        }
        rule.runOnIdle { VersionsManager.refresh() }
        rule.onNodeWithText("Launch game").performClick()
        waitForText("The game exited with code 0")
    }

    @Test
    fun launchTellsWhyItCannotStart() {
        rule.onNodeWithText("Launch game").performClick()
        rule.onNodeWithText("Add an account before launching the game").assertExists()
        rule.onNodeWithText("Confirm").performClick()
        runBlocking { AccountsManager.addLocalAccount("Steve") }
        File(VersionsManager.versionsHome, "broken").mkdirs()
        rule.runOnIdle { VersionsManager.refresh() }
        rule.onNodeWithText("Launch game").performClick()
        rule.onNodeWithText("Choose a valid version before launching the game").assertExists()
    }

    @Test
    fun theGameRunsWithTheAccountMemoryAndOfflineServer() {
        AllSettings.ramAllocation.save(512)
        launchInstalledVersion()
        val report = File(VersionsManager.versionsHome, "1.20.1/launch-report.txt").readText()
        assertTrue(report.contains("--username Steve --version 1.20.1"))
        assertTrue(report.contains("--uuid ${AccountsManager.offlineUUID("Steve")}"))
        assertTrue(Regex("session: http://127\\.0\\.0\\.1:\\d+").containsMatchIn(report))
        assertTrue(report.contains("maxMemory: 5"))
        waitForText("args: --username Steve")
        rule.onNodeWithText("Close").performScrollTo().performClick()
        rule.onNodeWithText("Launch game").assertExists()
    }

    @Test
    fun menuBallOpensTheMenuAndJoystickSettings() {
        AllSettings.showMenuBall.save(true)
        launchInstalledVersion()
        val ball = rule.onNodeWithContentDescription("Game menu")
        val before = ball.getUnclippedBoundsInRoot()
        ball.performTouchInput { swipe(center, center + Offset(150f, 120f), 300) }
        val after = ball.getUnclippedBoundsInRoot()
        assertTrue(after.left > before.left && after.top > before.top)
        rule.onNodeWithContentDescription("Game menu").performClick()
        val menu = rule.onAllNodes(hasScrollToNodeAction())[1]
        menu.performScrollToNode(hasText("Custom"))
        rule.onNodeWithText("Custom").performClick()
        assertEquals(HotbarRule.Custom, AllSettings.hotbarRule.state)
        menu.performScrollToNode(hasText("Show memory"))
        rule.onNodeWithText("Show memory").performClick()
        assertEquals(!AllSettings.showMemory.defaultValue, AllSettings.showMemory.state)

        menu.performScrollToNode(hasText("Joystick"))
        rule.onNodeWithText("Joystick").performClick()
        rule.onNodeWithText("Use joystick").performClick()
        assertTrue(AllSettings.joystickControl.state)
        rule.onNodeWithText("Edit joystick style").performScrollTo().performClick()
        rule.onNode(hasText("#FFFFFFFF", substring = true) and hasClickAction()).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("FF123456")
        rule.onNodeWithText("Confirm").performClick()
        rule.onAllNodesWithText("Close").onLast().performClick()
        assertEquals(Color(0xFF123456), ControlLayouts.loadJoystickStyle().joystickColor)
        rule.onNode(hasText("Close") and hasAnySibling(hasText("Use joystick"))).performScrollTo().performClick()
        rule.onNodeWithText("Use joystick").assertDoesNotExist()
    }

    @Test
    fun folderBrowserListsFoldersFirstAndNavigates() {
        launchInstalledVersion()
        val game = VersionsManager.versionsHome.parentFile!!
        File(game, "a-notes.txt").writeText("notes")
        rule.onNodeWithContentDescription("Game menu").performClick()
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Browse folder"))
        rule.onNodeWithText("Browse folder").performClick()
        waitForText("assets/")
        val names = rule.onAllNodes(hasText("/", substring = true)).fetchSemanticsNodes().size
        assertTrue(names >= 3)
        rule.onNodeWithText("a-notes.txt").assertExists()
        rule.onNodeWithText("versions/").performClick()
        waitForText("1.20.1/")
        rule.onNodeWithText("Back to parent folder").performClick()
        waitForText("a-notes.txt")
    }

    @Test
    fun folderBrowserDeletesAndImportsButRefusesNamesOutsideTheFolder() {
        launchInstalledVersion()
        val game = VersionsManager.versionsHome.parentFile!!
        val notes = File(game, "a-notes.txt").apply { writeText("notes") }
        rule.onNodeWithContentDescription("Game menu").performClick()
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Browse folder"))
        rule.onNodeWithText("Browse folder").performClick()
        waitForText("a-notes.txt")
        rule.onNode(hasContentDescription("Delete") and hasParent(hasText("a-notes.txt", substring = true))).performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(10_000) { !notes.exists() && rule.onAllNodesWithText("a-notes.txt").fetchSemanticsNodes().isEmpty() }

        val picked = File(rule.activity.cacheDir, "map.txt").apply { writeText("map") }
        rule.onNodeWithText("Import").performClick()
        val shadow = shadowOf(rule.activity)
        val request = shadow.nextStartedActivityForResult
        val result = Intent().apply {
            clipData = ClipData.newRawUri("", Uri.fromFile(picked)).apply { addItem(ClipData.Item(Uri.parse("file:///tmp/..%2Fescape.txt"))) }
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result)
        waitForText("map.txt")
        assertEquals("map", File(game, "map.txt").readText())
        waitWithLooper { ShadowDialog.getLatestDialog() != null }
        assertTrue(ShadowDialog.getLatestDialog().message().contains("Invalid file name: ../escape.txt"))
        assertFalse(File(game.parentFile, "escape.txt").exists())
    }
}
