/*
 * Supplies shared composable lambdas for dialog slots: an empty body, cancel and confirm button
 * labels drawn as marquee text, and a list row renderer. Each is a single private top-level
 * instance.
 */
package com.prinetec.zalithlauncher.ui.components

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R

private val DialogsEmptyContent: @Composable () -> Unit = {}

private val DialogsCancelButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_cancel)
    )
}

private val DialogsConfirmButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_confirm)
    )
}

private val DialogsOtherConfirmButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_confirm)
    )
}

/**
 * Ignores its first Any? argument and draws the row only from the given text and isCurrent flag.
 * When isCurrent is true, the row is marked as selected.
 */
private val DialogsListItem: @Composable (Any?, isCurrent: Boolean, text: String, onClick: () -> Unit) -> Unit = { _, isCurrent, text, onClick ->
    SimpleListItem(
        modifier = Modifier.fillMaxWidth(),
        selected = isCurrent,
        headlineText = text,
        onClick = onClick
    )
}

private val DialogsListConfirmButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_confirm)
    )
}

/**
 * 简单的提示对话框；未提供 [onConfirm] 时，确认按钮与取消一样关闭对话框
 */
@Composable
fun SimpleAlertDialog(
    title: String,
    text: String,
    confirmText: String? = null,
    onConfirm: (() -> Unit)? = null,
    onCancel: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(text = title) },
        text = { Text(text = text) },
        confirmButton = {
            Button(onClick = onConfirm ?: onCancel) {
                if (confirmText != null) MarqueeText(text = confirmText) else DialogsConfirmButtonText()
            }
        },
        dismissButton = if (onConfirm != null) {
            { FilledTonalButton(onClick = onCancel, content = DialogsCancelButtonText) }
        } else null
    )
}

/** 请求通知权限；未开启时仍可继续下载 */
@Composable
fun NotificationCheck(
    explanation: String,
    onDownloadClick: () -> Unit,
    onIgnoreMobileData: () -> Unit,
    onCancel: () -> Unit
) {
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { onDownloadClick() }
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(text = stringResource(R.string.notification_title)) },
        text = { Text(text = explanation) },
        confirmButton = {
            Button(onClick = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    onDownloadClick()
                }
            }) { MarqueeText(text = stringResource(R.string.notification_request)) }
        },
        dismissButton = {
            FilledTonalButton(onClick = onIgnoreMobileData) { MarqueeText(text = stringResource(R.string.generic_anyway)) }
        }
    )
}

/**
 * 从列表中选择一项的对话框；[itemLayout] 的第一个参数是该项本身
 */
@Composable
fun <E> SimpleListDialog(
    title: String,
    items: List<E>,
    itemTextProvider: @Composable (E) -> String,
    isCurrent: (E) -> Boolean,
    onItemSelected: (E) -> Unit,
    onDismissRequest: () -> Unit,
    summary: @Composable () -> Unit = DialogsEmptyContent,
    itemLayout: @Composable (E, isCurrent: Boolean, text: String, onClick: () -> Unit) -> Unit = DialogsListItem
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(text = title) },
        text = {
            val scrollState = rememberScrollState()
            Column(modifier = Modifier.fadeEdge(scrollState).verticalScroll(scrollState)) {
                summary()
                items.forEach { item ->
                    itemLayout(item, isCurrent(item), itemTextProvider(item)) { onItemSelected(item) }
                }
            }
        },
        confirmButton = {
            Button(onClick = onDismissRequest, content = DialogsListConfirmButtonText)
        }
    )
}

/**
 * 编辑一行文本的对话框；[error] 不为空时显示错误且不能确认
 */
@Composable
fun SimpleEditDialog(
    title: String,
    value: String,
    onValueChange: (String) -> Unit,
    error: String? = null,
    label: String? = null,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(text = title) },
        text = {
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                label = label?.let { { Text(it) } },
                isError = error != null,
                supportingText = error?.let { { Text(it) } },
                singleLine = true
            )
        },
        confirmButton = {
            Button(onClick = onConfirm, enabled = error == null, content = DialogsOtherConfirmButtonText)
        },
        dismissButton = {
            FilledTonalButton(onClick = onDismissRequest, content = DialogsCancelButtonText)
        }
    )
}
