/*
 * Checks that MainActivity gets past the start page to the main screen with its title and Download
 * and Settings buttons, then saves a PNG of the root.
 */
package com.prinetec.zalithlauncher

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode is what lets captureToImage render the tree into a bitmap under
 * Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** 启动后越过启动页，显示主页与顶栏；截图保存在 target/ */
    @Test
    fun startsOnTheMainScreen() {
        rule.onNodeWithText("Zalith Launcher").assertIsDisplayed()
        rule.onNodeWithContentDescription("Download").assertIsDisplayed()
        rule.onNodeWithContentDescription("Settings").assertIsDisplayed()
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        // The target folder is relative to the working directory and is created first, because
        // outputStream needs an existing folder; PNG ignores the quality value 100.
        File("target").mkdirs()
        File("target/screenshot-main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
