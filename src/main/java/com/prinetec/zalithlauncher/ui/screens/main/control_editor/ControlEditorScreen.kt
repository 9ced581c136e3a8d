/*
 * Runs the control layout editor. It loads a layout from a file and wraps it in an observable copy
 * that the canvas, the layer list and the dialogs all change in place. The layout is written back
 * only from the menu's save action. A single panel state decides which overlay is open, so opening
 * one overlay replaces the one before it. The widget dialog is kept apart from that state and
 * appears only while no panel is open. The layout as loaded stays as the baseline, and the back
 * key compares against it to decide whether to ask before discarding edits.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prinetec.layer_controller.ControlEditorLayer
import com.prinetec.layer_controller.data.WidgetData
import com.prinetec.layer_controller.data.lang.createTranslatable
import com.prinetec.layer_controller.observable.ObservableButtonStyle
import com.prinetec.layer_controller.observable.ObservableControlLayer
import com.prinetec.layer_controller.observable.ObservableJoystickStyleConfig
import com.prinetec.layer_controller.observable.ObservableNormalData
import com.prinetec.layer_controller.observable.ObservableTextData
import com.prinetec.layer_controller.observable.ObservableWidget
import com.prinetec.layer_controller.observable.ObservableControlLayout
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.control.ControlLayouts
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick.EditJoystickStyleDialog
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick.EditJoystickStyleMode
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_layer.EditControlLayerDialog
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_layer.EditSwitchLayersVisibilityDialog
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_style.EditStyleDialog
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_style.StyleListDialog
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget.CloneWidgetDialog
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget.EditWidgetDialog
import java.io.File
import java.util.UUID
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.`ComposableSingletons$ControlEditorElementsKt` as Elements

/** 编辑器上方打开的面板 */
private sealed interface EditorPanel {
    /**
     * This is the only state in which the widget edit dialog is shown.
     */
    data object None : EditorPanel
    data object Menu : EditorPanel
    data object Tip : EditorPanel
    /**
     * Carries the layer whose attributes are shown, so the dialog and its delete action keep
     * working on that layer even if the selection changes while it is open.
     */
    data class LayerAttributes(val layer: ObservableControlLayer) : EditorPanel
    data object Clone : EditorPanel
    data object SwitchLayers : EditorPanel
    data object Styles : EditorPanel
    /**
     * Carries the style being edited; closing this panel goes back to the Styles list, not to
     * None.
     */
    data class EditStyle(val style: ObservableButtonStyle) : EditorPanel
    data object Joystick : EditorPanel
    data object CreateJoystick : EditorPanel
    data object DeleteJoystick : EditorPanel
    data object Exit : EditorPanel
}

/**
 * 控制布局编辑器：画布上拖动与点击控件，左侧菜单（对齐设置、新建控件、样式、摇杆样式、保存），
 * 右侧控制层列表。有未保存的修改时，离开前询问
 */
@Composable
fun ControlEditorScreen(file: File, onExit: () -> Unit) {
    // This is the baseline for isModified. It is keyed by the file so a different file reloads it,
    // and it is replaced only when the user saves.
    var saved by remember(file) { mutableStateOf(ControlLayouts.load(file)) }
    // Built once per file from the baseline. All edits change this object, never saved, which is
    // why the two can be compared.
    val layout = remember(file) { ObservableControlLayout(saved) }
    // Layers and styles are collected as state, so adding or removing entries recomposes the list,
    // the canvas parameters and the dialogs that take them.
    val layers by layout.layers.collectAsStateWithLifecycle()
    val styles by layout.styles.collectAsStateWithLifecycle()
    // Target layer for new widgets. It can still point at a layer that has been deleted, so its
    // readers check that it is still in layers.
    var selectedLayer by remember { mutableStateOf<ObservableControlLayer?>(null) }
    var focusedLayer by remember { mutableStateOf<ObservableControlLayer?>(null) }
    // The tapped widget and the layer that holds it. The layer is kept so that delete removes the
    // widget from the right layer, and so that deleting a whole layer can clear this pair.
    var editing by remember { mutableStateOf<Pair<ObservableWidget, ObservableControlLayer>?>(null) }
    // Exactly one overlay at a time. Setting this replaces whatever was open, and None hides
    // everything except the widget dialog.
    var panel by remember { mutableStateOf<EditorPanel>(EditorPanel.None) }
    // Resolved here during composition because stringResource cannot be called from the click
    // callbacks where addWidget runs.
    val defaultLayerName = stringResource(R.string.control_editor_edit_layer_default)
    val defaultText = stringResource(R.string.control_editor_edit_button_default)

    // With unsaved changes this opens the Exit confirmation instead of leaving; with none it calls
    // onExit at once.
    fun tryExit() {
        if (layout.isModified(saved)) panel = EditorPanel.Exit else onExit()
    }
    // Catches the system back key so that back also goes through the unsaved-changes check.
    BackHandler { tryExit() }

    /** 新控件放进所选的控制层（没有选择时为最上面的一层） */
    fun addWidget(text: Boolean) {
        // Chooses a layer in this order: the selected layer if it still exists, then the first
        // layer. With no layers it opens Tip and returns without adding anything, and Tip then
        // shows the no-layers message because layers is empty.
        val layer = selectedLayer?.takeIf { it in layers } ?: layers.firstOrNull() ?: run { panel = EditorPanel.Tip; return }
        // Each new widget gets a fresh random UUID as its id, the same fixed numbers 500, 500, 80f
        // and 40f, and the default text.
        val data = WidgetData(UUID.randomUUID().toString(), 500, 500, 80f, 40f, createTranslatable(defaultText))
        // The flag picks the widget kind. Only the normal kind can later open the switch-layers
        // panel, because of the cast in that branch.
        layer.addWidget(if (text) ObservableTextData(data) else ObservableNormalData(data))
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.DarkGray)) {
        // The canvas. A tap on a widget opens its edit dialog, and the snap options are read live
        // from the settings states. A focused layer that has been deleted is passed as null.
        ControlEditorLayer(
            layout = layout,
            onButtonTap = { widget, layer -> editing = widget to layer },
            enableSnap = AllSettings.editorEnableWidgetSnap.state,
            snapInAllLayers = AllSettings.editorSnapInAllLayers.state,
            snapMode = AllSettings.editorWidgetSnapMode.state,
            focusedLayer = focusedLayer?.takeIf { it in layers }
        )
        // Toggles the menu. Pressing it while another panel is open replaces that panel with the
        // menu.
        IconButton(onClick = { panel = if (panel == EditorPanel.Menu) EditorPanel.None else EditorPanel.Menu }, modifier = Modifier.align(Alignment.TopStart), content = Elements.menuIcon)

        // 控制层列表
        Card(modifier = Modifier.align(Alignment.TopEnd).width(220.dp).padding(8.dp)) {
            // Scrolls vertically so that long layer lists stay inside the card.
            Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(8.dp)) {
                Text(text = stringResource(R.string.control_editor_layers_title), style = MaterialTheme.typography.titleSmall)
                // The new layer gets a numbered name not already used and becomes the selected
                // layer. For example, with base "L" and existing names "L 1" and "L 3", it is
                // named "L 2".
                FilledTonalButton(onClick = { selectedLayer = layout.addLayer(uniqueName(defaultLayerName, layers.map { it.name })) }, content = Elements.createLayerText)
                layers.forEach { layer ->
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().clickable { selectedLayer = layer }) {
                        // Highlighted when it is the selected layer, or the first layer when
                        // nothing is selected; the first layer is also addWidget's fallback.
                        MarqueeText(
                            text = layer.name, modifier = Modifier.weight(1f),
                            color = if (layer == (selectedLayer ?: layers.firstOrNull())) MaterialTheme.colorScheme.primary else Color.Unspecified
                        )
                        // Focus toggles on and off. Focusing another layer moves the focus there,
                        // so at most one layer is focused at a time.
                        IconButton(onClick = { focusedLayer = if (focusedLayer == layer) null else layer }) { Elements.focusIcon(focusedLayer == layer) }
                        // Flips editorHide on the layer directly, so the change is part of the
                        // layout rather than editor-only state.
                        IconButton(onClick = { layer.editorHide = !layer.editorHide }) { Elements.visibilityIcon(layer.editorHide) }
                        IconButton(onClick = { panel = EditorPanel.LayerAttributes(layer) }, content = Elements.layerAttributesIcon)
                    }
                }
            }
        }

        // Shared by the widget dialog and every panel, so all overlays appear at the same centered
        // 420 dp spot.
        val overlay = Modifier.align(Alignment.Center).width(420.dp).padding(8.dp)
        // The widget dialog only shows while the panel is None. The Clone and SwitchLayers panels
        // hide it but keep editing set, so closing them (panel back to None) brings the same
        // dialog back.
        editing?.let { (widget, layer) ->
            if (panel == EditorPanel.None) EditWidgetDialog(
                widget, styles, layers,
                onDelete = { layer.removeWidget(widget); editing = null },
                onClone = { panel = EditorPanel.Clone },
                onSwitchLayers = { panel = EditorPanel.SwitchLayers },
                onClose = { editing = null },
                modifier = overlay
            )
        }
        // Hosts whichever panel is open, on top of the widget dialog's position.
        Box(modifier = overlay) {
            // The value is bound to current so the data-class panels are smart-cast to reach their
            // layer or style. Deleting a layer from its attributes panel also clears editing when
            // the edited widget lives in that layer, so no dialog is left holding a widget from a
            // removed layer.
            when (val current = panel) {
                // Save and exit first stores the packed layout as the new baseline, then writes it
                // to the file, then leaves, so no Exit prompt can appear.
                EditorPanel.Menu -> EditorMenu(
                    onNewButton = { addWidget(false) }, onNewText = { addWidget(true) },
                    onStyles = { panel = EditorPanel.Styles },
                    onJoystick = { panel = if (layout.joystickStyle == null) EditorPanel.CreateJoystick else EditorPanel.Joystick },
                    onTip = { panel = EditorPanel.Tip },
                    onSaveAndExit = {
                        saved = layout.pack()
                        ControlLayouts.save(file, saved)
                        onExit()
                    }
                )
                // Reached from addWidget only when there are no layers; from the menu's help icon
                // it shows the no-selected-layer text whenever layers exist.
                EditorPanel.Tip -> SimpleAlertDialog(
                    title = stringResource(if (layers.isEmpty()) R.string.control_editor_menu_no_layers_title else R.string.control_editor_menu_no_selected_layer_title),
                    text = stringResource(if (layers.isEmpty()) R.string.control_editor_menu_no_layers_message else R.string.control_editor_menu_no_selected_layer_message),
                    onCancel = { panel = EditorPanel.None }
                )
                is EditorPanel.LayerAttributes -> EditControlLayerDialog(current.layer, onDelete = {
                    layout.removeLayer(current.layer)
                    if (editing?.second == current.layer) editing = null
                    panel = EditorPanel.None
                }, onClose = { panel = EditorPanel.None })
                // Renders only while a widget is being edited; the clone dialog gets the full
                // layer list to choose from.
                EditorPanel.Clone -> editing?.let { (widget, _) -> CloneWidgetDialog(widget, layers) { panel = EditorPanel.None } }
                // Renders only for normal widgets, since switch-layer click events live on
                // ObservableNormalData. For text widgets this panel draws nothing.
                EditorPanel.SwitchLayers -> (editing?.first as? ObservableNormalData)?.let { EditSwitchLayersVisibilityDialog(it, layers) { panel = EditorPanel.None } }
                // Choosing a style opens EditStyle, and closing EditStyle returns here, so the
                // style list acts as the parent of the style editor.
                EditorPanel.Styles -> StyleListDialog(layout, onEdit = { panel = EditorPanel.EditStyle(it) }, onClose = { panel = EditorPanel.None })
                is EditorPanel.EditStyle -> EditStyleDialog(current.style) { panel = EditorPanel.Styles }
                // Edits the layout's own joystick style. Delete does not remove it at once but
                // opens the DeleteJoystick confirmation.
                EditorPanel.Joystick -> layout.joystickStyle?.let {
                    EditJoystickStyleDialog(it, EditJoystickStyleMode.ControlLayout, onDelete = { panel = EditorPanel.DeleteJoystick }) { panel = EditorPanel.None }
                }
                // Confirming installs a new default joystick config and goes straight into editing
                // it.
                EditorPanel.CreateJoystick -> SimpleAlertDialog(
                    title = stringResource(R.string.control_editor_special_joystick_style_create_title),
                    text = stringResource(R.string.control_editor_special_joystick_style_create_summary),
                    onConfirm = { layout.joystickStyle = ObservableJoystickStyleConfig(); panel = EditorPanel.Joystick },
                    onCancel = { panel = EditorPanel.None }
                )
                // Confirming sets the layout's joystick style to null. Cancelling goes back to the
                // joystick editor instead of closing.
                EditorPanel.DeleteJoystick -> SimpleAlertDialog(
                    title = stringResource(R.string.control_editor_special_joystick_style_delete_title),
                    text = stringResource(R.string.control_editor_special_joystick_style_delete_summary),
                    onConfirm = { layout.joystickStyle = null; panel = EditorPanel.None },
                    onCancel = { panel = EditorPanel.Joystick }
                )
                // Confirming leaves without saving, so the edits to layout are discarded.
                EditorPanel.Exit -> SimpleAlertDialog(
                    title = stringResource(R.string.control_editor_exit_confirm),
                    text = stringResource(R.string.control_editor_exit_message),
                    onConfirm = { panel = EditorPanel.None; onExit() },
                    onCancel = { panel = EditorPanel.None }
                )
                // No panel, so nothing is drawn here and the widget dialog may show.
                EditorPanel.None -> {}
            }
        }
    }
}

/** 编辑器菜单：标题与帮助，对齐设置，新建控件，样式，摇杆样式，保存并退出 */
@Composable
private fun EditorMenu(onNewButton: () -> Unit, onNewText: () -> Unit, onStyles: () -> Unit, onJoystick: () -> Unit, onTip: () -> Unit, onSaveAndExit: () -> Unit) {
    // Fills the height of the shared overlay box, so the menu runs from top to bottom of the
    // centered area.
    Card(modifier = Modifier.fillMaxHeight()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.weight(1f), content = Elements.menuTitle)
            IconButton(onClick = onTip, content = Elements.tipIcon)
        }
        // A lazy list, so the buttons and the snap settings scroll when the screen is short.
        LazyColumn(modifier = Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            item(content = Elements.menuTopSpacer)
            // Each label and callback pair becomes one full-width button, in the order listed
            // here.
            listOf(
                R.string.control_editor_menu_new_widget_button to onNewButton,
                R.string.control_editor_menu_new_widget_text to onNewText,
                R.string.control_editor_edit_style_config to onStyles,
                R.string.control_editor_special_joystick_style to onJoystick,
                R.string.control_editor_menu_save_and_exit to onSaveAndExit
            ).forEach { (text, onClick) ->
                item { FilledTonalButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(text = stringResource(text)) } }
            }
            // The snap settings below edit the same settings that the canvas reads for snapping.
            item(content = Elements.snapSettingsSpacer)
            item(content = Elements.widgetSnapSwitch)
            item(content = Elements.snapInAllLayersSwitch)
            item(content = Elements.snapModeList)
            item(content = Elements.menuBottomSpacer)
        }
    }
}

/** 以 [base] 加序号命名，不与 [taken] 中的名称重复 */
internal fun uniqueName(base: String, taken: List<String>): String =
    generateSequence(1) { it + 1 }.map { "$base $it" }.first { it !in taken }
