/*
 * Builds the widget editing card: category tabs on top, a four-page pager below them, and a row of
 * delete, clone and close buttons. The tab index is the only navigation state. A launched effect
 * moves the pager whenever the index changes, and the pager ignores swipes. The pages are basic
 * info, text, click events and the style picker, and the events page draws content only for
 * ObservableNormalData.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinetec.layer_controller.observable.ObservableButtonStyle
import com.prinetec.layer_controller.observable.ObservableControlLayer
import com.prinetec.layer_controller.observable.ObservableNormalData
import com.prinetec.layer_controller.observable.ObservableWidget
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.ContentTypeWrapper
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.DefaultContentType
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.InfoLayoutListItemContent
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.ItemKeyWrapper

/**
 * These three button contents are top-level so that every recomposition passes the same lambdas.
 */
private val deleteButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_delete)
    )
}

private val cloneButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.control_editor_edit_dialog_clone_widget)
    )
}

private val closeButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_close)
    )
}

/**
 * 编辑控件：信息、文本、事件（仅按钮）与样式四页，下方为删除、复制到控制层与关闭
 */
@Composable
internal fun EditWidgetDialog(
    data: ObservableWidget,
    styles: List<ObservableButtonStyle>,
    layers: List<ObservableControlLayer>,
    onDelete: () -> Unit,
    onClone: () -> Unit,
    onSwitchLayers: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed by data, so opening another widget resets the tab to 0, the info page.
    val selectedTab = remember(data) { mutableIntStateOf(0) }
    val pagerState = rememberPagerState { 4 }
    // Re-run on each tab change. The pager and tab state are handed to ScrollToSelectedTab, which
    // is invoked inside the effect's coroutine scope.
    LaunchedEffect(selectedTab.intValue) { ScrollToSelectedTab(pagerState, selectedTab).invoke(this) }
    Card(modifier = modifier) {
        Column(modifier = Modifier.padding(8.dp)) {
            // The events tab is offered only for ObservableNormalData, matching the page 2 branch
            // below.
            DialogNavigation(selectedTab.intValue, data is ObservableNormalData) { selectedTab.intValue = it }
            // Swiping is disabled, so the page changes only through the tabs. Height is fixed at
            // 220 dp, and fill = false lets the pager take less than its weighted share.
            HorizontalPager(state = pagerState, userScrollEnabled = false, modifier = Modifier.weight(1f, fill = false).height(220.dp)) { page ->
                when (page) {
                    0 -> BasicInfoEdit(data)
                    1 -> EditTextStyle(data)
                    // For other widget types this page stays empty, and the navigation never
                    // offers it to them.
                    2 -> if (data is ObservableNormalData) ClickEventEdit(data, layers, onSwitchLayers)
                    else -> WidgetStylePicker(data, styles)
                }
            }
            // The buttons only forward to their callbacks; the caller carries out deleting,
            // cloning and closing.
            Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilledTonalButton(onClick = onDelete, content = deleteButtonText)
                FilledTonalButton(onClick = onClone, content = cloneButtonText)
                Button(onClick = onClose, content = closeButtonText)
            }
        }
    }
}

/** 控件的按钮样式：展开后单选，null 为默认样式 */
@Composable
private fun WidgetStylePicker(data: ObservableWidget, styles: List<ObservableButtonStyle>) {
    val expanded = remember { mutableStateOf(false) }
    // The list holds one more entry than styles, so two styles produce three rows.
    val items: List<ObservableButtonStyle?> = listOf(null) + styles
    // Null when styleId is null or names a uuid missing from styles, and either case shows the
    // empty-style label.
    val selected = styles.firstOrNull { it.uuid == data.styleId }
    val noStyle = stringResource(R.string.control_editor_edit_style_config_empty)
    Column {
        Text(
            text = stringResource(R.string.control_editor_edit_style_config) + ": " + (selected?.name ?: noStyle),
            modifier = Modifier.fillMaxWidth().clickable { expanded.value = !expanded.value }.padding(8.dp)
        )
        if (expanded.value) {
            // Built on each composition while the list is expanded. Selecting a row writes its
            // uuid, or null for the first row, into styleId, and the expanded state is passed
            // along as well.
            val content = InfoLayoutListItemContent(items, Modifier.fillMaxWidth(), { it?.name ?: noStyle }, selected, { data.styleId = it?.uuid }, expanded)
            LazyColumn {
                // The null row's key is the empty string; every other row uses its style's uuid.
                items(count = items.size, key = ItemKeyWrapper({ it?.uuid ?: "" }, items), contentType = ContentTypeWrapper(DefaultContentType, items)) { content(this, it) }
            }
        }
    }
}
