/*
 * Drives the Settings screen of MainActivity tab by tab and checks that each control writes
 * launcher_settings or acts on its manager. Tests open a tab with openTab and build small runtime
 * zips with runtimeZip. pick feeds a chosen file back by answering the latest
 * startActivityForResult. The rule's server records shared logs, and the test edits its calls to
 * take an upload endpoint away.
 */
package com.prinetec.zalithlauncher

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.prinetec.zalithlauncher.game.control.ControlLayouts
import com.prinetec.zalithlauncher.game.multirt.RuntimesManager
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import com.prinetec.zalithlauncher.utils.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val standInRule = StandInRule()

    /**
     * A getter, so it reads the preferences of the current activity; tests compare them against
     * AllSettings.
     */
    private val prefs get() = rule.activity.getSharedPreferences("launcher_settings", Context.MODE_PRIVATE)

    private fun tab(name: String) {
        // Tabs are matched by content description together with selectability, which separates
        // them from other nodes with the same description; each tab is scrolled into view before
        // the click.
        rule.onNode(hasContentDescription(name) and isSelectable()).performScrollTo().performClick()
        rule.waitForIdle()
    }

    private fun openTab(name: String) {
        rule.onNodeWithContentDescription("Settings").performClick()
        tab(name)
    }

    /** 一个 Java 运行时的 zip 包：release 文件与 bin/java */
    private fun runtimeZip(name: String, arch: String): Uri {
        // Written to the cache folder as name.zip; the release file gives the Java version and
        // OS_ARCH, and bin/java is a one-byte file.
        val file = File(rule.activity.cacheDir, "$name.zip")
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("release"))
            zip.write("JAVA_VERSION=\"17.0.8\"\nOS_ARCH=\"$arch\"\n".toByteArray())
            zip.putNextEntry(ZipEntry("bin/java"))
            zip.write(byteArrayOf(1))
        }
        return Uri.fromFile(file)
    }

    private fun pick(uri: Uri) {
        val shadow = shadowOf(rule.activity)
        // Answers the most recent startActivityForResult with RESULT_OK and the URI as data.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun gameSettingsPersistAndPickACompatibleRuntime() {
        val activityManager = rule.activity.getSystemService(ActivityManager::class.java)
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30 })
        // Imports one runtime built for this device's architecture and one for sparc; only the
        // first may appear in the Game tab's list.
        rule.runOnIdle { RuntimesManager.importRuntime(rule.activity, runtimeZip("jre-17", RuntimesManager.deviceArch)) }
        rule.runOnIdle { RuntimesManager.importRuntime(rule.activity, runtimeZip("jre-other", "sparc")) }
        openTab("Game")
        val isolation = AllSettings.versionIsolation.state
        rule.onNodeWithText("Version isolation").performClick()
        // Because the old state is the getBoolean fallback, the check fails if the click wrote
        // nothing.
        assertEquals(!isolation, prefs.getBoolean("versionIsolation", isolation))
        rule.onNodeWithText("jre-other").assertDoesNotExist()
        // Index 0 because the name can match more than one node; clicking it must store jre-17 as
        // javaRuntime.
        rule.onAllNodesWithText("jre-17")[0].performScrollTo().performClick()
        assertEquals("jre-17", prefs.getString("javaRuntime", null))
    }

    @Test
    fun controlAndGamepadSettingsSaveAndResetShowsTheToast() {
        // Gesture control is off, so the gesture options must ignore clicks.
        AllSettings.gestureControl.save(false)
        openTab("Control")
        rule.onNodeWithText("Click").performClick()
        assertEquals(MouseControlMode.CLICK, AllSettings.mouseControlMode.state)
        assertEquals("CLICK", prefs.getString("mouseControlMode", null))
        // 手势的选项在手势控制打开前不可用
        AllSettings.gestureTapMouseAction.save(AllSettings.gestureTapMouseAction.defaultValue)
        // Clicking Left click must leave the tap action at its default.
        rule.onAllNodesWithText("Left click")[0].performScrollTo().performClick()
        assertEquals(AllSettings.gestureTapMouseAction.defaultValue, AllSettings.gestureTapMouseAction.state)

        tab("Gamepad")
        // Changes the dead zone so the reset has something to undo; after Confirm the toast must
        // appear and the stored value must equal the default, and the 0 fallback would fail that
        // check.
        AllSettings.gamepadDeadZoneScale.save(150)
        rule.onNodeWithText("Reset gamepad mapping").performScrollTo().performClick()
        rule.onNodeWithText("Confirm").performClick()
        assertEquals("Gamepad mapping reset", ShadowToast.getTextOfLatestToast())
        assertEquals(AllSettings.gamepadDeadZoneScale.defaultValue, prefs.getInt("gamepadDeadZoneScale", 0))
    }

    @Test
    fun launcherFullScreenAndLogShare() {
        // Starts in full screen, so the click turns it off; the window's insets controller must
        // then report BEHAVIOR_DEFAULT.
        AllSettings.launcherFullScreen.save(true)
        openTab("Launcher")
        rule.onNodeWithText("Full screen").performClick()
        rule.waitForIdle()
        val controller = WindowCompat.getInsetsController(rule.activity.window, rule.activity.window.decorView)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT, controller.systemBarsBehavior)

        // With the log file deleted, the upload has no content, and the server's error text must
        // be shown.
        PathManager.FILE_LAUNCHER_LOG.delete()
        rule.onNodeWithText("Share launcher log").performClick()
        rule.waitForText("Could not upload the log")
        rule.onNodeWithText("Required POST argument 'content' is empty.", substring = true).assertExists()

        // A logged line makes the log non-empty; the share must then show a link, and the server
        // must hold exactly one log containing that line.
        Logger.lInfo("Shared line")
        rule.onNodeWithText("Share launcher log").performClick()
        rule.waitForText("/mclo.gs/")
        assertTrue(standInRule.server.sharedLogs.values.single().contains("Shared line"))
        // Open link must start an activity whose data is the shared link.
        rule.onNodeWithContentDescription("Open link").performClick()
        rule.waitForIdle()
        assertTrue(shadowOf(rule.activity).nextStartedActivity.dataString!!.contains("/mclo.gs/"))

        // 主平台不可用时经镜像上传
        standInRule.server.calls.remove("POST /api.mclo.gs/1/log")
        // With the primary endpoint's entry removed from the server's calls, the test only waits
        // until some shared log contains the new line.
        Logger.lInfo("Mirrored line")
        rule.onNodeWithText("Share launcher log").performClick()
        rule.waitUntil(10_000) { standInRule.server.sharedLogs.values.any { it.contains("Mirrored line") } }
    }

    @Test
    fun javaRuntimesAreImportedListedAndDeleted() {
        openTab("Java runtimes")
        rule.onNodeWithText("Import").performClick()
        // A sparc runtime still imports but its row must warn about the architecture, and bin/java
        // must be made executable.
        pick(runtimeZip("jdk-21", "sparc"))
        rule.waitForText("jdk-21")
        rule.onNodeWithText("Architecture: sparc").assertExists()
        rule.onNodeWithText("Not for this device's architecture").assertExists()
        assertTrue(File(PathManager.DIR_MULTIRT, "jdk-21/bin/java").canExecute())

        rule.onNodeWithText("Import").performClick()
        // A second import under the same name must fail.
        pick(runtimeZip("jdk-21", "sparc"))
        rule.waitForText("Could not import the runtime")

        // Deleting must remove both the row and the runtime's folder.
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("jdk-21").fetchSemanticsNodes().isEmpty() }
        assertFalse(File(PathManager.DIR_MULTIRT, "jdk-21").exists())
    }

    @Test
    fun controlLayoutsAreCreatedCopiedEditedSharedAndDeleted() {
        openTab("Control layouts")
        rule.onNodeWithText("Create new").performClick()
        // With only the name filled, the form refuses; once the author and version name are added,
        // the layout is created and shown as author · version.
        rule.onNodeWithText("Layout name").performTextInput("Parkour")
        rule.onNodeWithText("Name, author and version name must not be empty").assertExists()
        rule.onNodeWithText("Author").performTextInput("Ann")
        rule.onNodeWithText("Version name").performTextInput("1.0")
        rule.onNodeWithText("Create new").performClick()
        rule.waitForText("Ann · 1.0")
        assertEquals("Parkour", ControlLayouts.list().single().info!!.name)

        rule.onNodeWithContentDescription("Copy").performClick()
        // Copy adds a second layout with the same name.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Parkour").fetchSemanticsNodes().size == 2 }

        rule.onAllNodesWithText("Edit info")[0].performClick()
        // The first Edit info opens the field and the second applies the change; the list must
        // then hold Bridge followed by Parkour.
        rule.onNode(hasText("Parkour") and hasSetTextAction()).performTextReplacement("Bridge")
        rule.onAllNodesWithText("Edit info")[0].performClick()
        rule.waitForText("Bridge")
        assertEquals(listOf("Bridge", "Parkour"), ControlLayouts.list().map { it.info!!.name })

        rule.onAllNodesWithText("Share")[0].performClick()
        // Share must start a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)

        // Deleting the first row must leave only Parkour.
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { ControlLayouts.list().map { it.info!!.name } == listOf("Parkour") }
    }

    @Test
    fun aboutChecksUpdatesOpensLinksAndLicences() {
        openTab("About")
        rule.onNodeWithText("Launcher update").performClick()
        // The update check answers with a toast, which the test waits for with the looper.
        waitWithLooper { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The launcher is up to date", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Project page").performClick()
        rule.waitForIdle()
        // Project page must open an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(rule.activity).nextStartedActivity.action)

        // Tapping a library entry must show its licence text.
        rule.onNode(hasText("LWJGL")).performScrollTo().performClick()
        rule.waitForText("LWJGL is distributed under the BSD 3-Clause License.")
    }
}
