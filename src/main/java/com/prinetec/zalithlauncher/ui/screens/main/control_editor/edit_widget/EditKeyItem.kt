package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.prinetec.layer_controller.event.ClickEvent

/** 一个点击事件，带删除按钮 */
@Composable
fun EditKeyItem(modifier: Modifier = Modifier, info: ClickEvent, onDelete: () -> Unit) {
    TODO("Control layout editor and the layer_controller model")
}
