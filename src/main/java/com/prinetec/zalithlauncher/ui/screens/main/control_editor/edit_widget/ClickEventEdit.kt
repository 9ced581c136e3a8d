/*
 * Edits the click events of an ObservableNormalData widget. A text field and button add key
 * events, and two more buttons open the layer switch choice and a launcher event dialog. A lazy
 * list shows the current events, each with delete. The event list comes from the widget's
 * clickEvents flow, and every addition here goes through data.addEvent. While the key field has
 * focus, an EventViewModel key capture fills the field with the name of the pressed hardware key,
 * and the same field text also feeds the SEND_TEXT launcher event.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.padding

import com.prinetec.zalithlauncher.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import android.view.KeyEvent
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prinetec.layer_controller.observable.ObservableControlLayer
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prinetec.layer_controller.event.ClickEvent
import com.prinetec.layer_controller.observable.ObservableNormalData
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleListDialog
import com.prinetec.zalithlauncher.ui.control.LauncherEventType

/**
 * Top-level so that every EditKeyItem reuses one lambda instance. The description is the generic
 * delete string.
 */
private val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, stringResource(R.string.generic_delete))
}

/** 一个点击事件：类型与值（切换控制层的事件显示控制层的名称），可删除 */
@Composable
fun EditKeyItem(modifier: Modifier = Modifier, info: ClickEvent, layerName: (String) -> String = { it }, onDelete: () -> Unit) {
    Card(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label reads as the type name, a colon, then the key. For SwitchLayer the key
            // goes through layerName, which returns it unchanged by default, so the raw key is
            // shown unless the caller maps it.
            MarqueeText(
                text = when (info.type) {
                    ClickEvent.Type.Key -> stringResource(R.string.control_editor_edit_event_key)
                    ClickEvent.Type.LauncherEvent -> stringResource(R.string.control_editor_edit_event_launcher)
                    ClickEvent.Type.SwitchLayer -> stringResource(R.string.control_editor_edit_switch_layers)
                } + ": " + if (info.type == ClickEvent.Type.SwitchLayer) layerName(info.key) else info.key,
                modifier = Modifier.weight(1f).padding(start = 12.dp)
            )
            IconButton(onClick = onDelete, content = deleteIcon)
        }
    }
}

/** 按钮的点击事件：列表（可删除），添加按键事件与启动器事件，打开切换控制层的选择 */
@Composable
internal fun ClickEventEdit(data: ObservableNormalData, layers: List<ObservableControlLayer>, onSwitchLayers: () -> Unit, modifier: Modifier = Modifier) {
    // This overload needs clickEvents to be a StateFlow. Collection pauses while the lifecycle is
    // below STARTED.
    val events by data.clickEvents.collectAsStateWithLifecycle()
    // Shared by the key add button and the SEND_TEXT launcher event. It is cleared only after a
    // key event is added.
    var key by remember { mutableStateOf("") }
    // 按键输入框获得焦点时捕获实体按键，按下的键名填入输入框；失去焦点或关闭时停止捕获
    val eventViewModel = viewModel<EventViewModel>()
    var capturing by remember { mutableStateOf(false) }
    DisposableEffect(capturing) {
        // The flag is copied so that onDispose stops capture only if this run of the effect
        // started it. When capturing flips to false, the old run's dispose sends StopKeyCapture
        // and the new run sends nothing.
        val started = capturing
        if (started) eventViewModel.sendEvent(EventViewModel.Event.Key.StartKeyCapture)
        onDispose { if (started) eventViewModel.sendEvent(EventViewModel.Event.Key.StopKeyCapture) }
    }
    LaunchedEffect(capturing) {
        // Restarted whenever capturing changes, so collection is cancelled as soon as focus
        // leaves. Only key-down events count, and each one overwrites the field: KEYCODE_SPACE
        // becomes SPACE once the prefix is removed.
        if (capturing) eventViewModel.capturedKeys.collect { event ->
            if (event.action == KeyEvent.ACTION_DOWN) key = KeyEvent.keyCodeToString(event.keyCode).removePrefix("KEYCODE_")
        }
    }
    // Opens the launcher event dialog below. SEND_TEXT is listed only while the key field holds
    // non-blank text. Choosing SEND_TEXT appends the trimmed field text to the type key, so a
    // field of " hi " yields type.key + "hi"; other types use type.key alone. Both selecting and
    // dismissing reset this flag.
    var choosingLauncherEvent by remember { mutableStateOf(false) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Focus drives capturing, so the two capture effects above start and stop with it.
            OutlinedTextField(value = key, onValueChange = { key = it }, singleLine = true, label = { Text(text = stringResource(R.string.control_editor_edit_event_key_value)) }, modifier = Modifier.weight(1f).onFocusChanged { capturing = it.isFocused })
            // The key is stored trimmed and the field is then cleared. Blank text keeps the button
            // disabled.
            FilledTonalButton(onClick = { data.addEvent(ClickEvent(ClickEvent.Type.Key, key.trim())); key = "" }, enabled = key.isNotBlank()) {
                Text(text = stringResource(R.string.control_editor_edit_event_key_new))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            FilledTonalButton(onClick = onSwitchLayers) { Text(text = stringResource(R.string.control_editor_edit_switch_layers)) }
            // Only opens the dialog; the event is added when an entry is selected.
            FilledTonalButton(onClick = { choosingLauncherEvent = true }) { Text(text = stringResource(R.string.control_editor_edit_event_launcher)) }
        }
        // Rebuilt only when the events, widget or layers change. The name lookup maps a layer uuid
        // to that layer's name and falls back to the uuid itself when no layer matches.
        val content = remember(events, data, layers) { EditKeyEventItemContent(events, data) { uuid -> layers.firstOrNull { it.uuid == uuid }?.name ?: uuid } }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Key and content type for each row index are looked up through the current events
            // list.
            items(count = events.size, key = ItemKeyLookup({ it.toString() }, events), contentType = ItemContentTypeLookup(NullContentType, events)) { content.invoke(this, it) }
        }
    }
    // 发送文字的事件发送输入框中的文字
    if (choosingLauncherEvent) SimpleListDialog(
        title = stringResource(R.string.control_editor_edit_event_launcher),
        items = LauncherEventType.entries.filter { it != LauncherEventType.SEND_TEXT || key.isNotBlank() },
        itemTextProvider = { stringResource(it.nameRes) },
        isCurrent = { false },
        onItemSelected = { type ->
            data.addEvent(ClickEvent(ClickEvent.Type.LauncherEvent, if (type == LauncherEventType.SEND_TEXT) type.key + key.trim() else type.key))
            choosingLauncherEvent = false
        },
        onDismissRequest = { choosingLauncherEvent = false },
        summary = { Text(text = stringResource(R.string.control_editor_edit_event_launcher_send_text_summary)) }
    )
}
