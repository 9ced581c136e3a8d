/*
 * Drives the launcher's download screens for mods, saves, resource packs and modpacks, and checks
 * the files that end up on disk. Every test gets two empty versions, alpha and beta, from
 * prepare(), and talks to the server held by StandInRule. Adding a path to its refusedPaths set
 * makes that download fail. Most UI tests follow the same path: openCategory, then
 * chooseVersionOf, then Install, then a wait until a file appears or a dialog shows. The Chinese
 * search test calls processChineseSearchResults directly and uses no UI.
 */
package com.prinetec.zalithlauncher

import android.widget.TextView
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.CurseForgeSearchResult
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeData
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgePagination
import com.prinetec.zalithlauncher.game.download.assets.platform.modrinth.ModrinthVersion
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import com.prinetec.zalithlauncher.viewmodel.ModpackImportViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadAssetsTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own activity
     * rule and its own StandInRule.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val standInRule = StandInRule()

    /**
     * A getter, so standInRule.server is read each time it is used and not once when the test
     * object is built.
     */
    private val standIn get() = standInRule.server

    @Before
    fun prepare() {
        // Runs on the UI thread once it is idle, so the version files exist and
        // VersionsManager.refresh() has finished before any test step looks for alpha or beta.
        rule.runOnIdle {
            // Each version is a folder holding <name>.json with only an empty JSON object, for
            // example versionsHome/alpha/alpha.json. mkdirs on the parent creates the folder
            // first, because writeText does not create directories.
            listOf("alpha", "beta").forEach { name ->
                File(VersionsManager.versionsHome, "$name/$name.json").apply { parentFile!!.mkdirs() }.writeText("{}")
            }
            VersionsManager.refresh()
        }
    }

    /**
     * Matches a node's whole text, not part of it, so "Waystones" does not match "Waystones 1.0".
     * The default timeout is 20_000 ms.
     */
    private fun waitForText(text: String, timeout: Long = 20_000) = rule.waitForText(text, timeout, substring = false)

    private fun openCategory(category: String) {
        rule.onNodeWithContentDescription("Download").performClick()
        // The category is scrolled into view before it is clicked, because it may be off screen.
        rule.onNodeWithText(category).performScrollTo().performClick()
    }

    /** 打开项目，选择它的版本；Robolectric 的网络是移动数据，先确认警告 */
    private fun chooseVersionOf(project: String) {
        waitForText(project)
        rule.onNodeWithText(project).performClick()
        waitForText("$project 1.0")
        rule.onNodeWithText("$project 1.0").performClick()
        rule.onNodeWithText("Anyway").performClick()
    }

    /**
     * Collects every non-empty TextView text in the dialog's view tree, depth first from the decor
     * view, so the order follows the layout. Views that are neither a TextView nor a ViewGroup add
     * nothing. These alert dialogs are Android views rather than Compose nodes, so the onNode
     * finders are not used here.
     */
    private fun android.app.Dialog.texts(): List<String> {
        fun collect(view: android.view.View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(window!!.decorView)
    }

    /**
     * Resolves a path inside versionsHome, for example version("alpha/mods/waystones.jar").
     */
    private fun version(name: String) = File(VersionsManager.versionsHome, name)

    @Test
    fun searchPagesFiltersAndSwitchesPlatform() {
        // The first Mod page reads 1 / 2. Next page moves to 2 / 2, where Example Mod 18 is
        // listed. Typing "waystones" narrows the list to Waystones and hides Just Enough Items.
        openCategory("Mod")
        waitForText("1 / 2")
        rule.onNodeWithContentDescription("Next page").performClick()
        waitForText("2 / 2")
        rule.onNodeWithText("Example Mod 18").assertExists()
        rule.onNodeWithText("Search by name").performTextInput("waystones")
        waitForText("Waystones")
        rule.onNodeWithText("Just Enough Items").assertDoesNotExist()
        // The field is found by its current text, and performTextInput appends, so the query
        // becomes "waystoneszzz" and nothing matches. Clear and the Modrinth tab then show Sodium
        // from the other platform.
        rule.onNodeWithText("waystones").performTextInput("zzz")
        waitForText("No matching items")
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Modrinth").performClick()
        waitForText("Sodium")
    }

    @Test
    fun chineseSearchRanksTranslatedNamesFirstAndPagesCount() {
        val jei = CurseForgeData(238222, "Just Enough Items", "jei")
        val waystones = CurseForgeData(245755, "Waystones", "waystones")
        val result = CurseForgeSearchResult(arrayOf(jei, waystones), CurseForgePagination(20, 20, 2, 22))
        // With the Chinese query, Waystones moves ahead of Just Enough Items and carries its
        // Chinese name in the pair's second value. The pagination passed in gives page 2 of 2,
        // which is the last page.
        val page = result.processChineseSearchResults("传送", PlatformClasses.MOD).getAssetsPage(PlatformClasses.MOD)
        assertEquals(listOf("waystones", "jei"), page.data.map { (it.first as CurseForgeData).slug })
        assertEquals("传送石碑", page.data.first().second!!.chineseName)
        assertEquals(2, page.page)
        assertEquals(2, page.totalPage)
        assertTrue(page.isLastPage)
        // A query in Latin letters keeps the input order, jei before waystones, even though "way"
        // is part of the Waystones name.
        val english = result.processChineseSearchResults("way", PlatformClasses.MOD).getAssetsPage(PlatformClasses.MOD)
        assertEquals(listOf("jei", "waystones"), english.data.map { (it.first as CurseForgeData).slug })
    }

    @Test
    fun aModGoesIntoEachChosenVersionAndItsDependencyOpens() {
        openCategory("Mod")
        chooseVersionOf("Waystones")
        waitForText("Architectury API")
        // Only beta is clicked, yet alpha also receives the jar, so alpha is already chosen when
        // this list opens. Each chosen version gets its own copy in its mods folder.
        rule.onNodeWithText("beta").performClick()
        rule.onNodeWithText("Install").performClick()
        rule.waitUntil(10_000) { version("beta/mods/waystones.jar").isFile }
        assertTrue(version("alpha/mods/waystones.jar").isFile)

        // Reopening the version shows the dependency list again. Clicking Architectury API opens
        // that project, and its own 1.0 version appears.
        rule.onNodeWithText("Waystones 1.0").performClick()
        rule.onNodeWithText("Anyway").performClick()
        waitForText("Architectury API")
        rule.onNodeWithText("Architectury API").performClick()
        waitForText("Architectury API 1.0")
    }

    @Test
    fun aSaveIsUnpackedIntoTheVersion() {
        openCategory("Saves")
        chooseVersionOf("SkyBlock")
        rule.onNodeWithText("Install").performClick()
        // The save archive is extracted into saves/SkyBlock, including level.dat and the region
        // files. The downloaded SkyBlock.zip is deleted afterwards, which may happen a little
        // later, hence the separate wait.
        rule.waitUntil(10_000) { version("alpha/saves/SkyBlock/level.dat").isFile }
        assertTrue(version("alpha/saves/SkyBlock/region/r.0.0.mca").isFile)
        rule.waitUntil(5_000) { !version("alpha/saves/SkyBlock.zip").exists() }
    }

    @Test
    fun aFailedDownloadIsReported() {
        // Refusing the pack's file path makes its download fail. The test expects a dialog
        // containing "Download failed" and no Faithful.zip left in the version's resourcepacks
        // folder.
        standIn.refusedPaths += "/edge.forgecdn.net/files/236821/Faithful.zip"
        openCategory("Resource pack")
        chooseVersionOf("Faithful 32x")
        rule.onNodeWithText("Install").performClick()
        // Polls until Robolectric's latest dialog is an AlertDialog that is showing. The safe cast
        // returns null for any other dialog type, so those do not end the wait.
        waitWithLooper { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("Download failed" in dialog.texts())
        assertFalse(version("alpha/resourcepacks/Faithful.zip").exists())
    }

    @Test
    fun modpacksImportAsNewVersionsOneAtATime() {
        openCategory("Modpack")
        // Choosing a modpack version starts the import without an Install press. The result is a
        // new version named after the pack, holding its mods, its config file and a version JSON
        // that lists the Forge library.
        chooseVersionOf("Tiny Pack")
        waitWithLooper(60_000) { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        val finished = ShadowDialog.getLatestDialog()
        assertEquals("Modpack imported", finished.texts().first())
        assertTrue(version("Tiny Pack/mods/jei-1.20.1.jar").isFile)
        assertEquals("tiny = true", version("Tiny Pack/config/tiny.toml").readText())
        assertTrue(version("Tiny Pack/Tiny Pack.json").readText().contains("net.minecraftforge:forge:1.20.1-47.2.0"))
        // Once the import has finished, the keep-screen-on flag must no longer be set on the
        // activity window.
        assertFalse(rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        // Uses the activity as owner, so this is the same ViewModel the screen uses, and
        // requestImport and isImporting reflect the real import state.
        val imports = ViewModelProvider(rule.activity)[ModpackImportViewModel::class.java]
        val pack = ModrinthVersion("Fabulous Pack 1.0", "1.0", files = listOf(ModrinthVersion.File("${standIn.baseUrl}/cdn.modrinth.com/data/FAB0PACK/versions/1/fabulous.mrpack", "fabulous.mrpack", true)))
        rule.runOnIdle {
            // Both requests run in one idle block. The second one arrives while the first is still
            // running, is refused with the "Already in progress" toast, and only one Fabulous Pack
            // is imported.
            imports.requestImport(pack)
            imports.requestImport(pack)
        }
        waitWithLooper { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Already in progress", ShadowToast.getTextOfLatestToast())
        // The import counts as done only when sodium.jar exists and isImporting is false again.
        // options.txt then holds the pack's content.
        waitWithLooper(60_000) { version("Fabulous Pack/mods/sodium.jar").isFile && !imports.isImporting }
        assertEquals("fov:90", version("Fabulous Pack/options.txt").readText())
    }

    @Test
    fun withoutIsolationAssetsAndPacksUseTheSharedFolderAndAFailedImportIsRemoved() {
        // With versionIsolation saved as false before any screen opens, mods go into the game
        // folder, the parent of versionsHome, and no alpha/mods folder is created.
        rule.runOnIdle { AllSettings.versionIsolation.save(false) }
        val game = VersionsManager.versionsHome.parentFile!!
        openCategory("Mod")
        chooseVersionOf("Waystones")
        waitForText("Architectury API")
        rule.onNodeWithText("Install").performClick()
        rule.waitUntil(10_000) { File(game, "mods/waystones.jar").isFile }
        assertFalse(version("alpha/mods").exists())

        val imports = ViewModelProvider(rule.activity)[ModpackImportViewModel::class.java]
        val pack = ModrinthVersion("Fabulous Pack 1.0", "1.0", files = listOf(ModrinthVersion.File("${standIn.baseUrl}/cdn.modrinth.com/data/FAB0PACK/versions/1/fabulous.mrpack", "fabulous.mrpack", true)))
        // Each call imports the same pack, waits until isImporting is false, then expects a folder
        // with the given name. The one exception is "failed", where the check passes only if no
        // folder named "failed" exists.
        fun import(name: String) {
            rule.runOnIdle { imports.requestImport(pack) }
            waitWithLooper(60_000) { !imports.isImporting }
            assertEquals(name != "failed", version(name).isDirectory)
        }
        import("Fabulous Pack")
        // Files the pack brings along, such as options.txt, also land in the shared game folder
        // when isolation is off.
        assertEquals("fov:90", File(game, "options.txt").readText())
        // Refusing sodium.jar makes this import fail. Its folder, which would have been Fabulous
        // Pack-1, is removed, so the next two imports take the free names Fabulous Pack-1 and
        // Fabulous Pack-2.
        standIn.refusedPaths += "/cdn.modrinth.com/data/AANobbMI/versions/1/sodium.jar"
        import("failed")
        assertFalse(version("Fabulous Pack-1").exists())
        standIn.refusedPaths.clear()
        import("Fabulous Pack-1")
        import("Fabulous Pack-2")
    }
}
