/*
 * Tests the version management screen reached from the home page's version row: choosing, pinning,
 * renaming, copying and deleting versions, the name check, game folders and cleanup of unused
 * files. Before each test makeVersions saves the default game path, empties versionsHome, writes
 * "1.20.1" and "modded" with id-only JSON, makes a "broken" folder with no JSON and selects
 * 1.20.1. Some steps call VersionsManager or GamePathManager directly instead of typing in
 * dialogs, then check the screen and the folders. The all files access permission is set through
 * the shadow AppOpsManager before switching game folders.
 */
package com.prinetec.zalithlauncher

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.prinetec.zalithlauncher.game.path.GamePathManager
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VersionsManageTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val home get() = VersionsManager.versionsHome

    @Before
    fun makeVersions() {
        rule.runOnIdle {
            GamePathManager.saveDefaultPath()
            home.deleteRecursively()
            listOf("1.20.1", "modded").forEach { File(home, "$it/$it.json").apply { parentFile!!.mkdirs() }.writeText("""{"id":"$it"}""") }
            File(home, "broken").mkdirs()
            VersionsManager.saveCurrentVersion("1.20.1")
        }
    }

    /**
     * Matches the whole text, so "1.20.1" is not also matched inside other names.
     */
    private fun waitForText(text: String) = rule.waitForText(text, substring = false)

    /** 从启动器主页的版本行进入版本管理 */
    private fun openVersions() {
        rule.onNodeWithText("1.20.1").performClick()
        waitForText("Default folder")
    }

    private fun allFilesAccess(allowed: Boolean) {
        // MODE_ERRORED on the manage-external-storage op is how the app sees all files access as
        // refused; MODE_ALLOWED grants it.
        val appOps = rule.activity.getSystemService(android.app.AppOpsManager::class.java)
        org.robolectric.Shadows.shadowOf(appOps).setMode(
            "android:manage_external_storage", android.os.Process.myUid(), rule.activity.packageName,
            if (allowed) android.app.AppOpsManager.MODE_ALLOWED else android.app.AppOpsManager.MODE_ERRORED
        )
    }

    /**
     * More buttons are indexed in the order they appear on screen.
     */
    private fun moreMenuOf(index: Int, item: String) {
        rule.onAllNodesWithContentDescription("More")[index].performClick()
        rule.onNodeWithText(item).performClick()
    }

    @Test
    fun versionsAreSelectedPinnedRenamedCopiedAndDeleted() {
        openVersions()
        rule.onNodeWithText("modded").performClick()
        rule.runOnIdle { assertEquals("modded", VersionsManager.currentVersion.value!!.getVersionName()) }
        // Clicking the row that is now current again must still not offer "Delete version".
        rule.onNodeWithText("modded").performClick()
        rule.onNodeWithText("Delete version").assertDoesNotExist()

        // "broken" has no JSON, so clicking it offers to delete the folder instead of selecting
        // it.
        rule.onNodeWithText("broken").performClick()
        rule.onNodeWithText("broken is not a valid version. Delete it?").assertExists()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { !File(home, "broken").exists() }

        // Pinning the last row moves "modded" ahead of "1.20.1".
        rule.onAllNodesWithContentDescription("Pin").onLast().performClick()
        rule.runOnIdle { assertEquals(listOf("modded", "1.20.1"), VersionsManager.versions.value.map { it.getVersionName() }) }

        // 改名与复制对话框中的输入框在 Robolectric 的对话框窗口里无法等到空闲，这里直接调用它们确认后的操作
        rule.runOnIdle {
            assertEquals(R.string.versions_manage_install_exists, VersionsManager.versionNameError("1.20.1"))
            // "modded" is the current version, so after the rename the current version must be
            // "forge", and its JSON id is rewritten to match.
            VersionsManager.renameVersion(VersionsManager.versions.value.first { it.getVersionName() == "modded" }, "forge")
        }
        assertTrue(File(home, "forge/forge.json").readText().contains("\"id\":\"forge\""))
        rule.runOnIdle {
            assertEquals("forge", VersionsManager.currentVersion.value!!.getVersionName())
            VersionsManager.copyVersion(VersionsManager.currentVersion.value!!, "forge-copy")
        }
        assertTrue(File(home, "forge-copy/forge-copy.json").isFile)

        // After the pin the rows are forge, 1.20.1, forge-copy, so index 2 is the copy.
        moreMenuOf(2, "Delete")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { !File(home, "forge-copy").exists() }
    }

    @Test
    fun openingRescansAndTheNameRuleTestsTheTrimmedName() {
        // The folder is written after makeVersions, so it only shows up if opening the screen
        // rescans the disk.
        File(home, "outside/outside.json").apply { parentFile!!.mkdirs() }.writeText("""{"id":"outside"}""")
        openVersions()
        waitForText("outside")
        rule.runOnIdle {
            // Names are trimmed before the check: " 1.20.1" and "outside " clash with existing
            // versions, a blank name gets the "enter a name" error, and " copy " is free.
            assertEquals(R.string.versions_manage_install_exists, VersionsManager.versionNameError(" 1.20.1"))
            assertEquals(R.string.versions_manage_install_exists, VersionsManager.versionNameError("outside "))
            assertEquals(R.string.download_install_input_version_name, VersionsManager.versionNameError("  "))
            assertEquals(null, VersionsManager.versionNameError(" copy "))
        }
    }

    @Test
    fun gamePathsAreAddedRenamedSelectedAndRemoved() {
        openVersions()
        val second = File(rule.activity.filesDir, "second-game")
        // 新增目录与改名对话框中的输入框在 Robolectric 的对话框窗口里无法等到空闲，这里直接调用它们确认后的操作
        kotlinx.coroutines.runBlocking {
            GamePathManager.addNewPath("Second", second.path)
            GamePathManager.modifyTitle(GamePathManager.gamePaths.value.last(), "Shared")
        }
        waitForText("Shared")

        // With access refused, picking the new folder must show a dialog and leave the default
        // folder current.
        allFilesAccess(false)
        rule.onNodeWithText("Shared").performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals("default", GamePathManager.gamePaths.value.first { it.path == GamePathManager.currentPath.value }.id)

        // With access granted, the pick switches folders, and the new folder holds no versions.
        allFilesAccess(true)
        rule.onNodeWithText("Shared").performClick()
        rule.runOnIdle { assertEquals(second.path, GamePathManager.currentPath.value) }
        waitForText("No version installed")

        // The new folder has no versions, so index 0 is expected to be the Shared entry's menu, as
        // the wait below checks.
        moreMenuOf(0, "Delete")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Shared")).fetchSemanticsNodes().isEmpty() }
        // Removing the current folder must leave some other folder current.
        rule.runOnIdle { assertFalse(GamePathManager.currentPath.value == second.path) }
    }

    @Test
    fun cleanupKeepsOnlyFilesThatVersionsUse() {
        val game = home.parentFile!!
        // The version lists library com.example:used:1.0 and asset index 5; in the libraries
        // layout this maps to libraries/com/example/used/1.0/used-1.0.jar.
        File(home, "1.20.1/1.20.1.json").writeText(
            """{"id":"1.20.1","libraries":[{"name":"com.example:used:1.0"}],"assetIndex":{"id":"5"}}"""
        )
        val used = File(game, "libraries/com/example/used/1.0/used-1.0.jar").apply { parentFile!!.mkdirs(); writeText("u") }
        val unused = File(game, "libraries/com/example/old/1.0/old-1.0.jar").apply { parentFile!!.mkdirs(); writeText("o") }
        // The index lists one object with hash aa11, stored under a folder named by its first two
        // characters, aa; bb22 is listed nowhere.
        File(game, "assets/indexes/5.json").apply { parentFile!!.mkdirs() }.writeText("""{"objects":{"a":{"hash":"aa11","size":1}}}""")
        val kept = File(game, "assets/objects/aa/aa11").apply { parentFile!!.mkdirs(); writeText("k") }
        val stale = File(game, "assets/objects/bb/bb22").apply { parentFile!!.mkdirs(); writeText("s") }
        openVersions()
        rule.onNodeWithText("Clean up").performClick()
        // The first click opens a confirmation that shows a second "Clean up", and the last match
        // is the confirm button.
        rule.onNodeWithText("Clean up").let { rule.onAllNodes(hasText("Clean up")).onLast().performClick() }
        rule.waitUntil(5_000) { !unused.exists() && !stale.exists() }
        // Only files that no version refers to are removed: the used library and the listed object
        // stay.
        assertTrue(used.exists() && kept.exists())
    }
}
