/*
 * Supplies shared composable lambdas for dialog slots: an empty body, cancel and confirm button
 * labels drawn as marquee text, and a list row renderer. Each is a single private top-level
 * instance.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.RowScope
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
    TODO("Download section and game install: version list, mod-loader addons, install with progress, errors and success")
}
