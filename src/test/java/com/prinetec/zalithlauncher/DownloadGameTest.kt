/*
 * Walks through the game download screens and installs Minecraft versions with mod loaders, then
 * reads the written version JSON and files to check the result. Tests go from the version list to
 * the addons page with openAddons, choose loaders with pick, and start with install(), which
 * expects the mobile data warning. Per test, the server behind StandInRule is set up through
 * refusedPaths, files, installerDelayMillis and installerExitCode to produce failed downloads,
 * slow or crashing installers and unreadable replies. The tests then check which message shows and
 * what is left on disk.
 */
package com.prinetec.zalithlauncher

import android.content.Intent
import android.view.WindowManager
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric.FabricVersion
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadGameTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val standInRule = StandInRule()

    /**
     * A getter, so standInRule.server is read at each use rather than once when the test object is
     * built.
     */
    private val standIn get() = standInRule.server

    /**
     * Matches a node's whole text only. The wait times out after 20_000 ms unless a longer timeout
     * is given.
     */
    private fun waitForText(text: String, timeout: Long = 20_000) = rule.waitForText(text, timeout, substring = false)

    /**
     * Opens a version's addons page from the version list. The "Version name" field appearing
     * shows that the page is open.
     */
    private fun openAddons(version: String) {
        rule.onNodeWithContentDescription("Download").performClick()
        waitForText(version)
        rule.onNodeWithText(version).performClick()
        waitForText("Version name")
    }

    /**
     * Expands a loader section, then clicks one of its versions. Both are scrolled into view
     * first, since either may be off screen.
     */
    private fun pick(section: String, version: String) {
        rule.onNodeWithText(section).performScrollTo().performClick()
        rule.onNodeWithText(version).performScrollTo().performClick()
    }

    /** Robolectric 的网络是移动数据，安装前先确认警告 */
    private fun install() {
        rule.onNodeWithContentDescription("Install").performClick()
        rule.onNodeWithText("You are on mobile data. Download anyway?").assertIsDisplayed()
        rule.onNodeWithText("Anyway").performClick()
    }

    /**
     * Parses versionsHome/<name>/<name>.json, the file the install writes, as a JsonObject. It
     * throws if the file is missing or is not a JSON object.
     */
    private fun versionJson(name: String) =
        Json.parseToJsonElement(File(VersionsManager.versionsHome, "$name/$name.json").readText()).jsonObject

    @Test
    fun downloadSectionShowsCategoriesAndTheTopBarReturns() {
        rule.onNodeWithContentDescription("Download").performClick()
        // All six categories are listed, and Game is the tab selected by default. Back from the
        // addons page and the Launcher button both return to the launch screen, and reopening
        // Download keeps Game selected.
        listOf("Game", "Modpack", "Mod", "Resource pack", "Saves", "Shaders").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        rule.onNodeWithText("Game").assertIsSelected()
        waitForText("1.20.1")
        rule.onNodeWithText("1.20.1").performClick()
        waitForText("Version name")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Launch game").assertIsDisplayed()
        rule.onNodeWithContentDescription("Download").performClick()
        rule.onNodeWithText("Game").assertIsSelected()
        rule.onNodeWithContentDescription("Launcher").performClick()
        rule.onNodeWithText("Launch game").assertIsDisplayed()
    }

    @Test
    fun versionListFiltersByTypeAndOpensTheWiki() {
        rule.onNodeWithContentDescription("Download").performClick()
        waitForText("1.12.2")
        // Only release versions show at first. The snapshot 23w31a stays hidden until the Snapshot
        // filter is clicked, and old versions such as b1.7.3 need the Old filter.
        rule.onNodeWithText("23w31a").assertDoesNotExist()
        rule.onNodeWithText("Snapshot").performClick()
        rule.onNodeWithText("23w31a").assertIsDisplayed()
        rule.onNodeWithText("Old").performClick()
        rule.onNodeWithText("b1.7.3").assertIsDisplayed()
        rule.onNodeWithContentDescription("Wiki").performClick()
        rule.waitForIdle()
        // Wiki starts a VIEW intent for the version's wiki page. Robolectric records started
        // activities instead of launching them, and nextStartedActivity takes this one from that
        // record.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.endsWith("/minecraft.wiki/w/Java_Edition_b1.7.3"))
    }

    @Test
    fun installsFabricWithItsApiIntoANewVersion() {
        openAddons("1.20.1")
        // A bare folder named "taken" is enough for the name check to reject the name, with no
        // JSON file and no refresh.
        File(VersionsManager.versionsHome, "taken").mkdirs()
        // The name field starts out holding the game version, so it is found by the text "1.20.1"
        // and then replaced.
        rule.onNodeWithText("1.20.1").performTextReplacement("taken")
        rule.onNodeWithText("A version with this name already exists").assertIsDisplayed()
        rule.onNodeWithText("taken").performTextReplacement("fabric-pack")
        waitForText("Available")
        // "Available" and waitForLists make sure the loader lists have loaded before any section
        // is opened.
        rule.waitForLists()
        pick("Fabric", "0.16.9")
        // The warning stays visible while Fabric is chosen without Fabric API, and it goes away
        // once an API version is picked.
        rule.onNodeWithText("Without Fabric API most mods will not work").assertIsDisplayed()
        pick("Fabric API", "fabric-api 1.0.0")
        rule.onNodeWithText("Without Fabric API most mods will not work").assertDoesNotExist()
        // A separate GameInstaller that is never run is built only to read its planned task
        // titles. With Fabric chosen, the second task, at index 1, is the Fabric install.
        val titles = GameInstaller(rule.activity, GameDownloadInfo("1.20.1", "x", fabric = FabricVersion("0.16.9", true, ""))).tasksFlow.value.map { it.title }
        assertEquals("Install Fabric 0.16.9", titles[1])
        install()

        waitForText("Installed")
        val json = versionJson("fabric-pack")
        // The id follows the name typed on the page, not the game version. The main class is
        // Fabric's Knot client, and the libraries list must be exactly these two entries in this
        // order.
        assertEquals("fabric-pack", json["id"]!!.jsonPrimitive.content)
        assertEquals("net.fabricmc.loader.impl.launch.knot.KnotClient", json["mainClass"]!!.jsonPrimitive.content)
        val libraries = json["libraries"]!!.jsonArray.map { it.jsonObject["name"]!!.jsonPrimitive.content }
        assertEquals(listOf("com.example:stand-in-lib:1.0", "net.fabricmc:fabric-loader:0.16.9"), libraries)
        val game = VersionsManager.versionsHome.parentFile!!
        // The client jar is stored under the new version name, the loader jar sits in the shared
        // libraries tree, and the assets objects folder holds exactly two files.
        assertTrue(File(game, "versions/fabric-pack/fabric-pack.jar").isFile)
        assertTrue(File(game, "libraries/net/fabricmc/fabric-loader/0.16.9/fabric-loader-0.16.9.jar").isFile)
        assertTrue(File(game, "assets/indexes/5.json").isFile)
        assertEquals(2, File(game, "assets/objects").walk().count { it.isFile })
        // Fabric API goes into this version's own mods folder. The installed version also appears
        // in VersionsManager's list.
        assertTrue(File(game, "versions/fabric-pack/mods/fabric-api-1.0.0+1.20.1.jar").isFile)
        assertTrue(VersionsManager.versions.value.any { it.getVersionName() == "fabric-pack" })
        // Once the install has finished, the keep-screen-on flag must no longer be set on the
        // activity window.
        assertFalse(rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun forgeAndOptiFineInstallersRunInAJavaProcess() {
        openAddons("1.20.1")
        waitForText("Available")
        rule.waitForLists()
        pick("Forge", "47.2.0")
        pick("OptiFine", "HD Ultra I6")
        install()

        // Forge and OptiFine are merged into one version that keeps the name 1.20.1, and both
        // libraries appear in its JSON. This wait gets 60 seconds.
        waitForText("Installed", 60_000)
        val json = versionJson("1.20.1")
        val libraries = json["libraries"]!!.jsonArray.map { it.jsonObject["name"]!!.jsonPrimitive.content }
        assertTrue("optifine:OptiFine:1.20.1_HD_U_I6" in libraries)
        assertTrue("net.minecraftforge:forge:1.20.1-47.2.0" in libraries)
        // 安装器自己写入的版本在合并后删除
        assertFalse(File(VersionsManager.versionsHome, "1.20.1-forge-47.2.0").exists())
        assertFalse(File(VersionsManager.versionsHome, "1.20.1-OptiFine_HD_U_I6").exists())
    }

    @Test
    fun addonsPageRechecksTheTrimmedNameReloadsAFailedListAndClearsAChoice() {
        // Refusing Fabric's loader list path makes only that section fail to load.
        val fabricList = "/meta.fabricmc.net/v2/versions/loader/1.20.1"
        standIn.refusedPaths += fabricList
        openAddons("1.20.1")
        // "keep " with a trailing space is checked as "keep". There is no clash at first, because
        // no keep version exists yet.
        rule.onNodeWithText("1.20.1").performTextReplacement("keep ")
        rule.onNodeWithText("A version with this name already exists").assertDoesNotExist()
        rule.runOnIdle {
            File(VersionsManager.versionsHome, "keep/keep.json").apply { parentFile!!.mkdirs() }.writeText("{}")
            VersionsManager.refresh()
        }
        // After keep.json is written and VersionsManager is refreshed, the same name text shows
        // the error, so the check runs again when the version list changes, not only when the user
        // types.
        rule.onNodeWithText("A version with this name already exists").assertIsDisplayed()

        waitForText("Could not load the list")
        standIn.refusedPaths -= fabricList
        // The matcher singles out the Refresh button inside the Fabric section. Once the list has
        // loaded the button is gone, which the wait checks.
        val fabricRefresh = hasContentDescription("Refresh") and hasParent(hasText("Fabric"))
        rule.onNode(fabricRefresh).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { rule.onAllNodes(fabricRefresh).fetchSemanticsNodes().isEmpty() }
        pick("OptiFine", "HD Ultra I6")
        // After OptiFine is picked, a Forge 47.1.0 entry is expected. Clear removes it, and Fabric
        // can then be picked.
        rule.onNodeWithText("Forge 47.1.0").assertExists()
        rule.onNodeWithContentDescription("Clear").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Forge 47.1.0").assertDoesNotExist()
        pick("Fabric", "0.16.9")
    }

    @Test
    fun cancelDuringAnInstallerRemovesWhatTheInstallMadeAndAFailedManifestIsReadable() {
        // A 60 second installer delay keeps the Forge installer running long enough to cancel it
        // while its own version folder exists.
        standIn.installerDelayMillis = 60_000
        openAddons("1.20.1")
        waitForText("Available")
        rule.waitForLists()
        pick("Forge", "47.2.0")
        install()
        rule.waitUntil(60_000) { File(VersionsManager.versionsHome, "1.20.1-forge-47.2.0").exists() }
        rule.onNodeWithText("Cancel").performClick()
        // Cancel must leave versionsHome empty, removing everything this install put there, and
        // leave no entry starting with "installer-" anywhere under the cache folder.
        rule.waitUntil(10_000) { VersionsManager.versionsHome.list().orEmpty().isEmpty() }
        assertTrue(PathManager.DIR_CACHE.walk().none { it.name.startsWith("installer-") })

        // Unreadable bytes served for the version manifest lead to the read error. Refusing the
        // manifest instead shows a message that contains the request path itself.
        standIn.files["/piston-meta.mojang.com/mc/game/version_manifest_v2.json"] = "{broken".toByteArray()
        install()
        waitForText("The reply could not be read")
        rule.onNodeWithText("Confirm").performClick()
        standIn.refusedPaths += "/piston-meta.mojang.com/mc/game/version_manifest_v2.json"
        install()
        rule.waitForText("/piston-meta.mojang.com/mc/game/version_manifest_v2.json")
    }

    @Test
    fun aRefusedFileOrACrashedInstallerShowsWhy() {
        // With the 1.12.2 client jar refused, the install shows the download error, and no 1.12.2
        // version folder is left behind.
        standIn.refusedPaths += "/piston-data.mojang.com/v1/objects/1.12.2/client.jar"
        openAddons("1.12.2")
        install()
        rule.waitForText("A file could not be downloaded\n")
        assertFalse(File(VersionsManager.versionsHome, "1.12.2").exists())
        rule.onNodeWithText("Confirm").performClick()

        standIn.refusedPaths.clear()
        // After Confirm, the same 1.12.2 addons page is used again. The installer exits with code
        // 3, and the message must include that code.
        standIn.installerExitCode = 3
        waitForText("Available")
        rule.waitForLists()
        pick("Cleanroom", "0.2.4-alpha")
        install()
        waitForText("The installer exited with code 3", 60_000)
    }
}
