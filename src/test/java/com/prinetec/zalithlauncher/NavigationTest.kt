/*
 * Plain JVM tests of ScreenBackStackViewModel and its navigation helpers, with no Android runner:
 * the model is built directly and its back stacks are compared as lists. They check the first page
 * of each download category and how navigateToDownload rebuilds the main and download stacks. They
 * also check that navigateOnce adds no duplicate and that onBack leaves a one-page stack in place.
 */
package com.prinetec.zalithlauncher

import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.navigateOnce
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.content.navigateToDownload
import com.prinetec.zalithlauncher.viewmodel.ScreenBackStackViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class NavigationTest {
    @Test
    fun everyDownloadCategoryOpensOnItsFirstPage() {
        val model = ScreenBackStackViewModel()
        // Each pair maps a category to the single page its stack must start with.
        listOf(
            model.downloadGameScreen to NormalNavKey.DownloadGame.SelectGameVersion,
            model.downloadModPackScreen to NormalNavKey.SearchModPack,
            model.downloadModScreen to NormalNavKey.SearchMod,
            model.downloadResourcePackScreen to NormalNavKey.SearchResourcePack,
            model.downloadSavesScreen to NormalNavKey.SearchSaves,
            model.downloadShadersScreen to NormalNavKey.SearchShaders
        ).forEach { (category, firstPage) ->
            assertEquals(listOf<TitledNavKey>(firstPage), category.backStack.toList())
        }
        assertEquals(listOf<TitledNavKey>(NormalNavKey.LauncherMain), model.mainScreen.backStack.toList())
    }

    @Test
    fun navigateToDownloadResetsTheSectionAndDropsVersionPages() {
        val model = ScreenBackStackViewModel()
        val main = model.mainScreen.backStack
        // Builds a state with the mod category open and a VersionExport page on top of
        // VersionsManager; the Version is made from a plain file name.
        model.downloadScreen.backStack.add(model.downloadModScreen)
        main.add(NormalNavKey.VersionsManager)
        main.add(NestedNavKey.VersionExport(com.prinetec.zalithlauncher.game.version.installed.Version(java.io.File("1.20"))))

        // Switching to saves must replace the download stack, drop the VersionExport page and push
        // the download screen once.
        model.navigateToDownload(model.downloadSavesScreen)

        assertEquals(listOf<TitledNavKey>(model.downloadSavesScreen), model.downloadScreen.backStack.toList())
        assertEquals(listOf(NormalNavKey.LauncherMain, NormalNavKey.VersionsManager, model.downloadScreen), main.toList())
        // 再次进入下载页不会叠加第二个下载页，默认打开游戏分类
        model.navigateToDownload()
        // A second call with no argument leaves the main stack as it is and resets the section to
        // the game category.
        assertEquals(listOf(NormalNavKey.LauncherMain, NormalNavKey.VersionsManager, model.downloadScreen), main.toList())
        assertEquals(listOf<TitledNavKey>(model.downloadGameScreen), model.downloadScreen.backStack.toList())
    }

    @Test
    fun navigateOnceAndOnBackKeepTheStackSane() {
        val stack = ScreenBackStackViewModel().downloadScreen.backStack
        // Navigating to the same key twice keeps one entry; onBack on that one-entry stack leaves
        // it in place.
        stack.navigateOnce(NormalNavKey.SearchMod)
        stack.navigateOnce(NormalNavKey.SearchMod)
        assertEquals(1, stack.size)
        stack.onBack()
        assertEquals(listOf<TitledNavKey>(NormalNavKey.SearchMod), stack.toList())
    }
}
