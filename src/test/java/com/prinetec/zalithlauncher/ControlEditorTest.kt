/*
 * Robolectric UI tests of the control layout editor. Before each test, openEditor deletes every
 * saved layout, creates one empty layout file and opens it from the settings list. Tests find
 * controls by text, by content description, or, for unlabelled icons, by index among the clickable
 * nodes. saveAndReload saves through the menu and returns the file's contents, so the assertions
 * check saved data. One test also calls snapPosition directly.
 */
package com.prinetec.zalithlauncher

import org.junit.Assert.assertFalse
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.assertIsDisplayed
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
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
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.IntSize
import com.prinetec.layer_controller.data.TextAlignment
import com.prinetec.layer_controller.data.LayerData
import com.prinetec.layer_controller.data.WidgetData
import com.prinetec.layer_controller.data.lang.LocalizedString
import com.prinetec.layer_controller.data.lang.createTranslatable
import com.prinetec.layer_controller.event.ClickEvent
import com.prinetec.layer_controller.observable.ObservableNormalData
import com.prinetec.layer_controller.utils.snap.GuideLine
import com.prinetec.layer_controller.utils.snap.LineDirection
import com.prinetec.layer_controller.utils.snap.SnapMode
import com.prinetec.layer_controller.utils.snap.snapPosition
import com.prinetec.zalithlauncher.game.control.ControlLayoutInfo
import com.prinetec.zalithlauncher.game.control.ControlLayouts
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ControlEditorTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private lateinit var file: File

    @Before
    fun openEditor() {
        // Setup runs inside runOnIdle, so it happens on the main thread after the activity has
        // settled.
        rule.runOnIdle {
            PathManager.DIR_CONTROL_LAYOUTS.deleteRecursively()
            file = ControlLayouts.create(ControlLayoutInfo("Parkour", "Ann", "1.0"))
        }
        rule.onNodeWithContentDescription("Settings").performClick()
        // isSelectable narrows the match to the selectable node with this description.
        rule.onNode(hasContentDescription("Control layouts") and isSelectable()).performScrollTo().performClick()
        rule.onNodeWithText("Parkour").performClick()
        rule.onNodeWithText("Layers").assertExists()
    }

    /**
     * The menu button is taken to be the first clickable node that matches unlabelled. The indices
     * 2 and 3 used later rely on the same node order.
     */
    private fun menu() = rule.onAllNodes(hasClickAction() and unlabelled)[0].performClick()

    /** 打开菜单并点其中一项 */
    private fun menuItem(text: String) {
        menu()
        rule.onNodeWithText(text).performClick()
    }

    /**
     * Returns the layout loaded from disk after leaving the editor, so the tests check what was
     * written rather than the editor's state.
     */
    private fun saveAndReload() = run {
        menuItem("Save and exit")
        rule.onNodeWithText("Parkour").assertExists()
        ControlLayouts.load(file)
    }

    @Test
    fun widgetsAreAddedEditedClonedDraggedAndSaved() {
        // Creates two layers. The newer one, Layer 2, is listed first, as the saved order below
        // confirms.
        rule.onNodeWithText("Create layer").performClick()
        rule.onNodeWithText("Create layer").performClick()
        menuItem("New button")
        menu()
        rule.onNodeWithText("Button").performClick()

        rule.onNodeWithContentDescription("Text").performClick()
        rule.onNode(hasText("Button") and hasSetTextAction()).performTextReplacement("Jump")
        rule.onNodeWithContentDescription("Left").performClick()
        rule.onNodeWithContentDescription("Events").performClick()
        rule.onNodeWithText("Key name").performTextInput("SPACE")
        rule.onNodeWithText("Add key").performClick()
        rule.onNodeWithText("Key: SPACE").assertExists()
        rule.onNodeWithText("Key name").performTextInput("SHIFT")
        rule.onNodeWithText("Add key").performClick()
        // Of the two keys added, the Delete icon at index 1 removes SHIFT and leaves SPACE.
        rule.onAllNodesWithContentDescription("Delete")[1].performClick()
        rule.onNodeWithText("Key: SHIFT").assertDoesNotExist()
        // 按键输入框获得焦点时捕获实体按键
        rule.onNodeWithText("Key name").performClick()
        // Focusing the key field switches the activity into key capture. A W key dispatched to the
        // activity then appears under its key name without the KEYCODE_ prefix.
        rule.runOnIdle { assertTrue(rule.activity.isCaptureKey) }
        rule.runOnIdle { rule.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W)) }
        rule.waitForText(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_W).removePrefix("KEYCODE_"), substring = false)
        // Clones the widget into Layer 1, the lower layer. Closing the dialog must also end key
        // capture, which is checked below.
        rule.onNodeWithText("Clone widget").performClick()
        rule.onAllNodesWithText("Layer 1")[1].performClick()
        rule.onNodeWithText("Close").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Jump").fetchSemanticsNodes().size == 2 }
        rule.runOnIdle { assertFalse(rule.activity.isCaptureKey) }

        // 隐藏最上面的一层后只剩复制到下面一层的那个，拖动它；对齐所有层时也不吸附到隐藏层里的原件
        AllSettings.editorSnapInAllLayers.save(true)
        AllSettings.editorWidgetSnapMode.save(SnapMode.Local)
        // Unlabelled clickable node 2 is taken to be the top layer's visibility toggle; after it
        // is clicked, only the clone is drawn.
        rule.onAllNodes(hasClickAction() and unlabelled)[2].performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Jump").fetchSemanticsNodes().size == 1 }
        // Drags the clone 60 px up and 3 px left. The assertions below expect the clone to end
        // with x and y under 500, while the original stays at x = 500.
        rule.onNodeWithText("Jump").performTouchInput { swipe(center, center + Offset(-3f, -60f), 400) }

        val data = saveAndReload()
        // Layers are saved top first, the same order the editor shows.
        val (top, bottom) = data.layers
        assertEquals(listOf("Layer 2", "Layer 1"), data.layers.map { it.name })
        val original = top.normalButtons.single()
        assertEquals("Jump", original.text.default)
        assertEquals(TextAlignment.Left, original.textAlignment)
        // Only SPACE is saved. SHIFT was deleted, and the captured W went into the key field
        // without being added as an event.
        assertEquals(listOf(ClickEvent(ClickEvent.Type.Key, "SPACE")), original.clickEvents)
        assertEquals(500, original.x)
        val clone = bottom.normalButtons.single()
        assertEquals(original.clickEvents, clone.clickEvents)
        assertTrue(clone.x < 500 && clone.y < 500)
    }

    @Test
    fun layersStylesAndJoystickStyleAreEditedAndSaved() {
        rule.onNodeWithText("Create layer").performClick()
        rule.onNodeWithText("Create layer").performClick()
        // Index 0 is the top layer, Layer 2, which is renamed Top. Index 1, Layer 1, is then
        // deleted.
        rule.onAllNodesWithContentDescription("Layer attributes")[0].performClick()
        rule.onNode(hasText("Layer 2") and hasSetTextAction()).performTextReplacement("Top")
        rule.onNodeWithText("Close").performClick()
        rule.onAllNodesWithContentDescription("Layer attributes")[1].performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Layer 1").assertDoesNotExist()
        // The new layer takes the name Layer 1 again and appears at index 0, above Top. It is the
        // one deleted next, so only Top is saved.
        rule.onNodeWithText("Create layer").performClick()
        rule.onNodeWithText("Layer 1").assertExists()
        rule.onAllNodesWithContentDescription("Layer attributes")[0].performClick()
        rule.onNodeWithText("Delete").performClick()

        menuItem("Button styles")
        // A new style is created and then copied. The copy, named with a (2) suffix, is renamed
        // Red. Delete at index 0 then removes the other style, so only Red is saved.
        rule.onNodeWithText("Create new").performClick()
        rule.onNodeWithContentDescription("Copy").performClick()
        rule.onNodeWithText("Button styles 1 (2)").performClick()
        rule.onNode(hasText("Button styles 1 (2)") and hasSetTextAction()).performTextReplacement("Red")
        rule.onNodeWithText("Close").performClick()
        rule.onAllNodesWithContentDescription("Delete")[0].performClick()
        rule.onNodeWithText("Close").performClick()

        // 布局自己的摇杆样式在确认后才创建，可以删除
        menuItem("Joystick style")
        // Confirm creates the layout's own joystick style, and Delete plus a second Confirm
        // removes it. Reopening the dialog then offers to create the style again.
        rule.onNodeWithText("Confirm").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Confirm").performClick()
        menuItem("Joystick style")
        rule.onNodeWithText("Create joystick style").assertExists()
        rule.onNodeWithText("Confirm").performClick()
        // The colour shown as #FFFFFFFF is replaced with FF00FF00 and saved as the ARGB value
        // 0xFF00FF00.
        rule.onNode(hasText("#FFFFFFFF", substring = true) and hasClickAction()).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("FF00FF00")
        rule.onNodeWithText("Confirm").assertIsDisplayed().performClick()
        rule.onNodeWithText("Close").assertIsDisplayed().performClick()

        val data = saveAndReload()
        assertEquals(listOf("Top"), data.layers.map { it.name })
        assertEquals(listOf("Red"), data.styles.map { it.name })
        assertEquals(0xFF00FF00, data.joystickStyle!!.joystickColor)
    }

    @Test
    fun leavingWithUnsavedChangesAsksAndKeepsTheFile() {
        // With no layers, the menu tip must report that there is none.
        menu()
        rule.onNodeWithContentDescription("Tip").performClick()
        rule.onNodeWithText("No layer").assertExists()
        rule.onNodeWithText("Confirm").performClick()
        // 取消创建摇杆样式不算改动，直接离开
        menuItem("Joystick style")
        rule.onNodeWithText("Cancel").performClick()
        // Going back with nothing changed leaves the editor without the unsaved-changes prompt.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Exit without saving").assertDoesNotExist()
        rule.onNodeWithText("Parkour").performClick()
        rule.onNodeWithText("Create layer").performClick()
        // After a layer is created, going back asks first. Confirming leaves without saving, so
        // the file still has no layers.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Exit without saving").assertExists()
        rule.onNodeWithText("Confirm").performClick()
        rule.onNodeWithText("Parkour").assertExists()
        assertTrue(ControlLayouts.load(file).layers.isEmpty())

        // 对齐：相距阈值以内吸附到另一个控件的边，并给出辅助线；局部模式不看远处的控件
        val other = ObservableNormalData(WidgetData("o", 0, 0, text = createTranslatable("")))
        other.setInternalRenderSize(IntSize(100, 50))
        val screen = IntSize(1000, 500)
        // The other widget is 100 wide at x = 0, so its right edge is at x = 100. A 40×40 widget
        // dropped at x = 103 is 3 px from that edge, snaps to x = 100, and yields one vertical
        // guide line at 100.
        val (snapped, lines) = snapPosition(Offset(103f, 300f), IntSize(40, 40), screen, listOf(other), SnapMode.Local, 400f, 5f)
        assertEquals(Offset(100f, 300f), snapped)
        assertEquals(listOf(GuideLine(LineDirection.Vertical, 100f)), lines)
        // With the range argument cut from 400 to 10 and the widget moved to y = 480, far below
        // the other widget, nothing snaps and no guide line comes back.
        val far = snapPosition(Offset(103f, 480f), IntSize(40, 40), screen, listOf(other), SnapMode.Local, 10f, 5f)
        assertEquals(Offset(103f, 480f), far.first)
        assertNull(far.second.firstOrNull())
    }

    @Test
    fun translatedTextPositionSwitchLayersEventAndFocusedLayer() {
        // The button's text has a translation for the current locale, so the editor shows Saut
        // instead of the default Jump.
        val localized = LocalizedString(Locale.getDefault().toLanguageTag(), "Saut")
        val button = WidgetData("b", 500, 500, text = createTranslatable("Jump", localized))
        // Writes the layout straight to the file, then leaves and reopens the editor so that it
        // loads these two layers.
        ControlLayouts.save(file, ControlLayouts.load(file).copy(layers = listOf(LayerData("top", "Top", normalButtons = listOf(button)), LayerData("low", "Low"))))
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Parkour").performClick()
        menu()
        rule.onNodeWithContentDescription("Tip").performClick()
        // Until a layer is selected, the tip reports that none is.
        rule.onNodeWithText("No layer selected").assertExists()
        rule.onNodeWithText("Confirm").performClick()
        rule.onNodeWithText("Saut").performClick()
        rule.onNodeWithContentDescription("Text").performClick()
        // The editor shows the current-locale translation, so this edit changes the localized
        // value rather than the default.
        rule.onNode(hasText("Saut") and hasSetTextAction()).performTextReplacement("Salto")
        // A language entry with tag xx is added and then deleted again, leaving only the original
        // translation.
        rule.onNodeWithText("Add language").performScrollTo().performClick()
        rule.onAllNodes(hasText("Language tag")).onLast().performTextInput("xx")
        rule.onAllNodesWithContentDescription("Delete").onLast().performClick()
        rule.onNodeWithContentDescription("Info").performClick()

        // Sets the first slider to 100. The saved x of 100 shows that this slider controls the
        // horizontal position.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0].performSemanticsAction(SemanticsActions.SetProgress) { it(100f) }
        rule.onNodeWithContentDescription("Events").performClick()
        rule.onNodeWithText("Switch layers").performClick()
        // The second toggleable node beside the Low label is taken to be the one that selects Low.
        rule.onAllNodes(isToggleable() and hasAnySibling(hasText("Low")))[1].performClick()
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithContentDescription("Events").performClick()
        rule.onNodeWithText("Switch layers: Low").assertExists()
        rule.onNodeWithText("Close").performClick()

        // 聚焦下面一层时只画这一层
        rule.onAllNodes(hasClickAction() and unlabelled)[3].performClick()
        // Unlabelled clickable node 3, clicked just before, focuses the lower layer. Clicking it a
        // second time ends the focus, and the top layer's button is drawn again.
        rule.onNodeWithText("Salto").assertDoesNotExist()
        rule.onAllNodes(hasClickAction() and unlabelled)[3].performClick()
        rule.onNodeWithText("Salto").assertExists()

        val saved = saveAndReload().layers[0].normalButtons.single()
        assertEquals(100, saved.x)
        assertEquals(listOf(ClickEvent(ClickEvent.Type.SwitchLayer, "low")), saved.clickEvents)
        // matchQueue keeps only the current-locale entry, now holding its edited value; the
        // deleted xx entry is not saved.
        assertEquals(listOf(localized.copy(value = "Salto")), saved.text.matchQueue)
    }
}
