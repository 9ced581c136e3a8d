/*
 * Checks how AllSettings reads and writes the launcher_settings preferences. Saved values survive
 * a reload and values set with updateState do not. Stored values that are out of range or name an
 * unknown enum are replaced when settings are reloaded.
 */
package com.prinetec.zalithlauncher

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import com.prinetec.zalithlauncher.setting.unit.getFloatRange
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun savedValuesSurviveARestartAndPreviewsDoNot() {
        // Reloads first so the test starts from what is stored now.
        AllSettings.reload(context)
        AllSettings.showFPS.save(false)
        AllSettings.mouseControlMode.save(MouseControlMode.CLICK)
        AllSettings.cursorSensitivity.save(150)
        // updateState changes only the in-memory state, so after the reload mouseSize is back to
        // its default.
        AllSettings.mouseSize.updateState(40)

        AllSettings.reload(context)

        assertEquals(false, AllSettings.showFPS.state)
        assertEquals(MouseControlMode.CLICK, AllSettings.mouseControlMode.state)
        assertEquals(150, AllSettings.cursorSensitivity.state)
        assertEquals(AllSettings.mouseSize.defaultValue, AllSettings.mouseSize.state)
    }

    @Test
    fun storedValuesOutsideTheRangeAreClamped() {
        val range = getFloatRange(AllSettings.menuBallOpacity)
        // Writes raw values directly: 5 is expected to lie below the opacity range, and
        // REMOVED_MODE names no MouseControlMode. The reload must clamp the first to the range
        // start and replace the second with the default; commit is synchronous, so the reload sees
        // both.
        context.getSharedPreferences("launcher_settings", Context.MODE_PRIVATE).edit()
            .putInt("menuBallOpacity", 5)
            .putString("mouseControlMode", "REMOVED_MODE")
            .commit()
        AllSettings.reload(context)
        assertEquals(range.start.toInt(), AllSettings.menuBallOpacity.state)
        assertEquals(AllSettings.mouseControlMode.defaultValue, AllSettings.mouseControlMode.state)
    }
}
