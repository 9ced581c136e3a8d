/*
 * Tests the per-version settings screen opened from the version row on the launcher home page: the
 * overview tab, config values read by buildLaunchCommand, mods, saves, pack export, servers and
 * loader updates. Before each test makeVersion wipes the versions folder, writes a minimal 1.20.1
 * version with isolation on and selects it. Each test then writes the extra files it needs under
 * versionDir before opening the settings, because the screen reads them from disk. StandInRule
 * serves the downloads, mod files and installers that installs, exports and pings reach through
 * UrlManager. Results are checked both on screen and by reading the files back.
 */
package com.prinetec.zalithlauncher

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerList
import com.prinetec.zalithlauncher.ui.screens.content.versions.AddonDiffs
import com.prinetec.zalithlauncher.ui.screens.content.versions.addonDiffs
import com.prinetec.zalithlauncher.stubs.StandInGameServer
import kotlinx.coroutines.runBlocking
import java.io.DataOutputStream
import com.prinetec.zalithlauncher.game.launch.buildLaunchCommand
import com.prinetec.zalithlauncher.game.path.GamePathManager
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionConfig
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.game.multirt.RuntimesManager
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class VersionSettingsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val standInRule = StandInRule()

    /**
     * A getter, so it follows versionsHome as it is at each access, after saveDefaultPath has run.
     */
    private val versionDir get() = File(VersionsManager.versionsHome, "1.20.1")

    @Before
    fun makeVersion() {
        rule.runOnIdle {
            // The default game path is saved first so that versionsHome, which is wiped next,
            // points into it.
            GamePathManager.saveDefaultPath()
            AllSettings.versionIsolation.save(true)
            VersionsManager.versionsHome.deleteRecursively()
            // The version JSON holds only an id, a main class and an empty library list, enough
            // for the version to be listed and selected.
            File(versionDir, "1.20.1.json").apply { parentFile!!.mkdirs() }.writeText("""{"id":"1.20.1","mainClass":"Main","libraries":[]}""")
            VersionsManager.saveCurrentVersion("1.20.1")
        }
    }

    /** 启动器主页版本行上的设置按钮（没有文字与描述的按钮） */
    private fun openVersionSettings() {
        // onNode needs exactly one match, so the home page must have only this one clickable node
        // with no text and no description.
        rule.onNode(hasClickAction() and unlabelled).performClick()
        rule.waitForText("1.20.1")
    }

    private val switch = SemanticsMatcher.expectValue(SemanticsProperties.Role, androidx.compose.ui.semantics.Role.Switch)

    private fun tab(name: String) {
        // Tabs are found as selectable nodes with that description and scrolled into view first.
        rule.onNode(hasContentDescription(name) and isSelectable()).performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun overviewEditsTheSummaryOpensFoldersAndDeletes() {
        openVersionSettings()
        rule.onNodeWithText("Edit summary").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("My survival world")
        rule.onNodeWithText("Confirm").performScrollTo().performClick()
        rule.waitForText("My survival world")
        // VersionConfig.load reads from disk, so this shows the summary was saved and not only
        // shown.
        assertEquals("My survival world", VersionConfig.load(Version(versionDir)).summary)

        // The Mods button both opens the folder as a directory-typed ACTION_VIEW intent and
        // creates the folder, as the next asserts show.
        rule.onNodeWithText("Mods").performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(DocumentsContract.Document.MIME_TYPE_DIR, intent.type)
        assertTrue(File(versionDir, "mods").isDirectory)

        rule.onNodeWithText("Delete version").performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { !versionDir.exists() }
    }

    @Test
    fun configIsReadByTheLaunch() {
        File(PathManager.DIR_MULTIRT, "jdk-17").mkdirs()
        // A runtime folder with a release file naming Java 17 and the device architecture, so
        // jdk-17 appears as a runtime to pick.
        File(PathManager.DIR_MULTIRT, "jdk-17/release").writeText("JAVA_VERSION=\"17.0.1\"\nOS_ARCH=\"${RuntimesManager.deviceArch}\"")
        openVersionSettings()
        tab("Config")
        rule.onNodeWithText("jdk-17").performClick()
        // Picking the runtime is checked right away, with no Confirm step.
        assertEquals("jdk-17", VersionConfig.load(Version(versionDir)).javaRuntime)
        rule.onNodeWithText("Memory").performTextInput("1024")
        rule.onNodeWithText("Join server on start").performTextInput("127.0.0.1:25565")
        // The command is built straight from the saved config: memory 1024 turns into -Xmx1024M,
        // and the join address becomes the last two arguments.
        val command = buildLaunchCommand(Version(versionDir), Account(uniqueUUID = "u"), null)
        assertTrue(command.contains("-Xmx1024M"))
        assertEquals(listOf("--quickPlayMultiplayer", "127.0.0.1:25565"), command.takeLast(2))
    }

    @Test
    fun modsAreToggledLoadedFilteredAndDeleted() {
        val mods = File(versionDir, "mods").apply { mkdirs() }
        // fileAt returns the bytes the server serves at that path; it returns null when nothing is
        // there, and the test then fails on the non-null assertion.
        val sodium = File(mods, "sodium.jar").apply { writeBytes(standInRule.server.fileAt("/cdn.modrinth.com/data/AANobbMI/versions/1/sodium.jar")!!) }
        File(mods, "other.jar.disabled").writeText("other")
        openVersionSettings()
        tab("Mods")
        rule.waitForText("sodium.jar")
        rule.onNodeWithText("This version has no mod loader", substring = true).assertExists()

        // Rows start sorted by name, as the next test checks, so "other.jar.disabled" comes first
        // and index 1 is sodium.jar, whose info shows the name Sodium.
        rule.onAllNodesWithContentDescription("Mod info")[1].performClick()
        rule.waitForText("Sodium")

        // sodium.jar is the only enabled mod, so this toggle is the only one in the On state;
        // switching it off renames the file with a ".disabled" suffix.
        rule.onNode(hasClickAction() and isToggleable() and SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, androidx.compose.ui.state.ToggleableState.On)).performClick()
        rule.waitUntil(5_000) { File(mods, "sodium.jar.disabled").exists() }
        assertFalse(sodium.exists())

        rule.onNodeWithContentDescription("Filter").performClick()
        rule.waitForIdle()
        // Opening the filter must show exactly two Switch-role nodes.
        assertEquals(2, rule.onAllNodes(switch).fetchSemanticsNodes().size)
        // Typing "oth" must remove the Sodium row while the other mod stays listed.
        rule.onNode(hasSetTextAction()).performTextInput("oth")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Sodium").fetchSemanticsNodes().isEmpty() }

        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNodeWithContentDescription("Filter").performClick()
        // The first clickable unlabelled node that is not a toggle is clicked before Delete, and
        // the wait below needs the mods folder to end up empty.
        rule.onAllNodes(hasClickAction() and unlabelled and !isToggleable())[0].performClick()
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { mods.listFiles()!!.isEmpty() }
    }

    @Test
    fun modsSortByNameOrStateAndSwapTheirInfoWhichADisabledModKeeps() {
        val mods = File(versionDir, "mods").apply { mkdirs() }
        File(mods, "sodium.jar").writeBytes(standInRule.server.fileAt("/cdn.modrinth.com/data/AANobbMI/versions/1/sodium.jar")!!)
        File(mods, "alpha.jar.disabled").writeText("a")
        File(mods, "zeta.jar").writeText("z")
        openVersionSettings()
        tab("Mods")
        rule.waitForText("zeta.jar")
        // Rows are compared by the top of their unclipped bounds, so a smaller value means higher
        // on screen.
        fun top(name: String) = rule.onNodeWithText(name).getUnclippedBoundsInRoot().top
        // By name the ".disabled" suffix does not count: alpha, sodium, zeta.
        assertTrue(top("alpha.jar") < top("sodium.jar") && top("sodium.jar") < top("zeta.jar"))
        rule.onNodeWithContentDescription("Sort by").performClick()
        // After "Sort by" the enabled mods come first by name and the disabled alpha comes last:
        // sodium, zeta, alpha.
        assertTrue(top("sodium.jar") < top("zeta.jar") && top("zeta.jar") < top("alpha.jar"))

        rule.onNode(hasContentDescription("Mod info") and hasAnySibling(hasText("sodium.jar"))).performClick()
        rule.waitForText("Sodium")
        // Clicking the shown name and then the file name swaps between the two labels and back to
        // Sodium.
        rule.onNodeWithText("Sodium").performClick()
        rule.onNodeWithText("sodium.jar").performClick()
        rule.onNodeWithText("Sodium").assertExists()
        // Disabling sodium while its info is shown must leave "Sodium" on screen after the rename,
        // so the disabled file keeps its info.
        rule.onNode(switch and hasAnySibling(hasText("Sodium"))).performClick()
        rule.waitUntil(5_000) { File(mods, "sodium.jar.disabled").exists() }
        rule.waitForText("Sodium")
    }

    @Test
    fun withoutIsolationTheModsTabUsesTheSharedFolder() {
        rule.runOnIdle { AllSettings.versionIsolation.save(false) }
        // With isolation off, the tab must list mods from the "mods" folder beside versionsHome,
        // not inside the version.
        File(VersionsManager.versionsHome.parentFile, "mods/shared.jar").apply { parentFile!!.mkdirs() }.writeText("s")
        openVersionSettings()
        tab("Mods")
        rule.waitForText("shared.jar")
    }

    @Test
    fun savesAreListedAndDeleted() {
        File(versionDir, "saves/World One").mkdirs()
        openVersionSettings()
        tab("Saves")
        rule.waitForText("World One")
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { !File(versionDir, "saves/World One").exists() }
        // Once the only world is deleted, the empty-state text must show.
        rule.waitForText("No worlds")
    }

    @Test
    fun exportWritesModrinthPacksWithRemoteModsAndCurseForgePacksWithOverrides() {
        // The Forge library's name carries "1.20.1-47.2.0", and both manifests are expected to
        // report the loader as 47.2.0.
        File(versionDir, "1.20.1.json").writeText("""{"id":"1.20.1","libraries":[{"name":"net.minecraftforge:forge:1.20.1-47.2.0"}]}""")
        val mods = File(versionDir, "mods").apply { mkdirs() }
        File(mods, "sodium.jar").writeBytes(standInRule.server.fileAt("/cdn.modrinth.com/data/AANobbMI/versions/1/sodium.jar")!!)
        File(mods, "other.jar").writeText("other")
        openVersionSettings()
        fun export(type: String): ZipFile {
            rule.onNodeWithText(type).performClick()
            // Confirm opens a document picker for a result; nothing is written until that result
            // arrives.
            rule.onNodeWithText("Confirm").performScrollTo().performClick()
            val out = File(rule.activity.cacheDir, "$type.zip")
            val uri = Uri.parse("content://documents/$type.zip")
            // The output stream is registered for the URI before the result is delivered, because
            // the launcher starts writing as soon as it gets the URI.
            shadowOf(rule.activity.contentResolver).registerOutputStream(uri, out.outputStream())
            val shadow = shadowOf(rule.activity)
            // Delivering RESULT_OK with the URI stands in for the user choosing where to save.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
            rule.waitForText("The pack has been exported")
            return ZipFile(out)
        }
        rule.onNodeWithText("Export version").performClick()
        export("Modrinth").use { zip ->
            val index = zip.getInputStream(zip.getEntry("modrinth.index.json")).reader().readText()
            // sodium.jar came from the server, so the Modrinth index refers to it by its download
            // path and leaves it out of overrides; other.jar has no such source and is packed
            // under overrides.
            assertTrue(index.contains("/cdn.modrinth.com/data/AANobbMI/versions/1/sodium.jar") && index.contains("\"forge\":\"47.2.0\""))
            assertTrue(zip.getEntry("overrides/mods/other.jar") != null && zip.getEntry("overrides/mods/sodium.jar") == null)
        }
        // Going back one step shows the export type choice again for the second pack.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        export("CurseForge").use { zip ->
            val manifest = zip.getInputStream(zip.getEntry("manifest.json")).reader().readText()
            assertTrue(manifest.contains("\"minecraftModpack\"") && manifest.contains("\"forge-47.2.0\""))
            // The CurseForge pack is expected to carry sodium.jar as a file under overrides
            // instead.
            assertTrue(zip.getEntry("overrides/mods/sodium.jar") != null)
        }
    }

    @Test
    fun serversArePingedEditedDeletedAndJoined() {
        val gameServer = StandInGameServer()
        runBlocking {
            AccountsManager.addLocalAccount("Steve")
            // Installing the game first gives the version a game to launch at the end of the test.
            GameInstaller(rule.activity, GameDownloadInfo("1.20.1", "1.20.1")).install()
        }
        // servers.dat as the game writes it: an uncompressed NBT compound with a servers list
        DataOutputStream(File(versionDir, "servers.dat").outputStream()).use { out ->
            out.writeByte(10); out.writeUTF("")
            out.writeByte(9); out.writeUTF("servers"); out.writeByte(10); out.writeInt(1)
            out.writeByte(8); out.writeUTF("name"); out.writeUTF("Lobby")
            out.writeByte(8); out.writeUTF("ip"); out.writeUTF(gameServer.address)
            // This "hidden" entry is not shown on screen; the test later checks it is still in the
            // file after an edit.
            out.writeByte(1); out.writeUTF("hidden"); out.writeByte(0)
            out.writeByte(0); out.writeByte(0)
        }
        // Refreshing after the install makes the list pick up the installed version.
        rule.runOnIdle { VersionsManager.refresh() }
        openVersionSettings()
        tab("Servers")
        rule.waitForText("A stand-in server")
        // The ping result from StandInGameServer is shown as version, player counts and player
        // names.
        rule.onNodeWithText("1.20.1 · 2/20 · Alex, Steve").assertExists()
        rule.onNodeWithContentDescription("Lobby").assertExists()

        rule.onNodeWithText("Add server").performClick()
        rule.onNodeWithText("Server address").performTextInput("127.0.0.1:1")
        rule.onNodeWithText("Confirm").performClick()
        // The added address cannot be reached, so its ping fails, but it still goes into the list
        // with a default name.
        rule.waitForText("Cannot connect to the server")

        // Index 0 is the Lobby row, which gets renamed to Hub.
        rule.onAllNodesWithContentDescription("More")[0].performClick()
        rule.onNodeWithText("Edit server").performClick()
        rule.onNode(hasText("Lobby") and hasSetTextAction()).performTextReplacement("Hub")
        rule.onNodeWithText("Confirm").performClick()
        rule.waitForText("Hub")
        val servers = ServerList.read(File(versionDir, "servers.dat"))
        assertEquals(listOf("Hub", "Minecraft Server"), servers.map { it.name })
        // After the rewrite the list keeps the added server's default name and the "hidden" byte
        // that the screen never showed.
        assertEquals(0.toByte(), servers[0].extra["hidden"])

        // Index 1 is the unreachable server; deleting it leaves one entry in the file.
        rule.onAllNodesWithContentDescription("More")[1].performClick()
        rule.onNodeWithText("Delete server").performClick()
        rule.onNodeWithText("Confirm").performClick()
        rule.waitUntil(5_000) { ServerList.read(File(versionDir, "servers.dat")).size == 1 }

        rule.onNodeWithContentDescription("Launch game").performClick()
        val report = File(versionDir, "launch-report.txt")
        // The launch writes a report asynchronously; the wait needs "maxMemory" in it, so the
        // arguments line being checked is already there.
        rule.waitUntil(30_000) { report.exists() && report.readText().contains("maxMemory") }
        assertTrue(report.readText().contains("--quickPlayMultiplayer ${gameServer.address}"))
        gameServer.close()
    }

    @Test
    fun updateLoaderListsTheDifferencesAndReinstalls() {
        runBlocking { GameInstaller(rule.activity, GameDownloadInfo("1.20.1", "1.20.1")).install() }
        rule.runOnIdle { VersionsManager.refresh() }
        openVersionSettings()
        tab("Update loader")
        // The loader version lists load from the server, so nothing is picked while any list still
        // says "Loading".
        rule.waitForLists()
        rule.onNodeWithText("Fabric").performScrollTo().performClick()
        rule.onNodeWithText("0.16.9").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Install").performClick()
        rule.waitForText("Install Fabric 0.16.9")
        rule.onNodeWithText("Confirm").performClick()
        // The reinstall must record Fabric 0.16.9 while keeping the game version at 1.20.1.
        rule.waitUntil(30_000) { Version(versionDir).getLoaders()[ModLoader.FABRIC] == "0.16.9" }
        assertEquals("1.20.1", Version(versionDir).getGameVersion())

        // 更新失败时版本保持原样
        rule.waitForText("1.20.1 has been reinstalled")
        rule.onNodeWithText("Confirm").performClick()
        // The JSON is copied and a world is added before the failing update, so both can be
        // compared after it.
        val json = File(versionDir, "1.20.1.json").readText()
        File(versionDir, "saves/World").mkdirs()
        // With exit code 3 the Forge installer run fails, and the launcher has to leave the
        // version as it was.
        standInRule.server.installerExitCode = 3
        // 安装按钮浮在行尾之上，按语义点击清除
        rule.onNodeWithContentDescription("Clear").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Forge").performScrollTo().performClick()
        rule.onNodeWithText("47.2.0").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Install").performClick()
        rule.onNodeWithText("Confirm").performClick()
        // The failure message can take up to 60 seconds to appear.
        rule.waitForText("JVM exited with code 3", 60_000)
        assertEquals(json, File(versionDir, "1.20.1.json").readText())
        // The game jar and the world folder must both survive the failed reinstall.
        assertTrue(File(versionDir, "1.20.1.jar").isFile && File(versionDir, "saves/World").isDirectory)

        // Forge "1.20.1-47.1.0" against "47.1.0" gives no entry, so the game-version prefix is
        // ignored; Quilt 0.20.0 to 0.21.0 is a change, NeoForge is new and OptiFine is gone.
        val diffs = addonDiffs(
            mapOf(ModLoader.FORGE to "1.20.1-47.1.0", ModLoader.OPTIFINE to "1.20.1_HD_U_I6", ModLoader.QUILT to "0.20.0"),
            mapOf(ModLoader.FORGE to "47.1.0", ModLoader.QUILT to "0.21.0", ModLoader.NEOFORGE to "21.1.77")
        ).list
        // The order matters: version changes, then new loaders, then removed ones.
        assertEquals(
            listOf(AddonDiffs.VersionChangeDiff(ModLoader.QUILT, "0.20.0", "0.21.0"), AddonDiffs.NewLoadDiff(ModLoader.NEOFORGE, "21.1.77"), AddonDiffs.RemoveDiff(ModLoader.OPTIFINE)),
            diffs
        )
    }
}
