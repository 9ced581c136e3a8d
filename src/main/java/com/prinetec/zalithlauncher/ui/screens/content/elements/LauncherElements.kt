/*
 * Shared launcher widgets: an account avatar with name, a non-dismissable dialog showing titled
 * task progress, and a device memory gauge. AccountAvatar draws a skin face with getSkinFace for
 * local accounts and rebuilds it when AccountsManager.skinChanges changes. MemoryPreview polls
 * ActivityManager once a second while it is composed and shows used over total memory as a bar
 * plus optional text lines.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import com.prinetec.zalithlauncher.game.account.AccountsManager
import androidx.compose.runtime.remember
import androidx.compose.foundation.Image
import android.app.ActivityManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import kotlinx.coroutines.delay
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.path.GamePath
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel

/** 当前账号的头像与名称 */
@Composable
fun AccountAvatar(modifier: Modifier = Modifier, account: Account?, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clip(MaterialTheme.shapes.large)
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // 离线账号选择了皮肤时显示皮肤的正脸
        val face = account?.takeIf { it.accountType == AccountsManager.TYPE_LOCAL }?.let {
            // The remember keys are the account and the skinChanges counter, so incrementing the
            // counter after a skin change re-reads the file. Reading intValue during composition
            // also subscribes this avatar to that state.
            remember(it, AccountsManager.skinChanges.intValue) { getSkinFace(AccountsManager.skinFile(it), 64) }
        }
        // The face is null for no account, a non-local account, or an unreadable skin file; each
        // of these falls back to the generic account icon.
        if (face != null) {
            Image(bitmap = face, contentDescription = null, modifier = Modifier.size(64.dp))
        } else {
            Icon(
                imageVector = Icons.Filled.AccountCircle,
                contentDescription = null,
                modifier = Modifier.size(64.dp)
            )
        }
        // With no account, the name line shows the account_no_account string instead.
        MarqueeText(
            text = account?.username ?: stringResource(R.string.account_no_account),
            style = MaterialTheme.typography.titleSmall
        )
    }
}

/** 展示任务进度的对话框 */
@Composable
fun TitleTaskFlowDialog(
    title: String,
    tasks: List<GameInstaller.TitledTask>,
    onCancel: () -> Unit
) {
    // onDismissRequest is empty, so tapping outside or pressing back does not close the dialog.
    // Only the Cancel button reaches onCancel, and the caller must stop composing the dialog.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(text = title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                tasks.forEach { task ->
                    MarqueeText(text = task.title, style = MaterialTheme.typography.labelLarge)
                    // A negative progress value is shown as an empty bar. Values are not clamped
                    // at the top here.
                    LinearProgressIndicator(progress = { task.progress.coerceAtLeast(0f) }, modifier = Modifier.fillMaxWidth())
                }
            }
        },
        confirmButton = {
            FilledTonalButton(onClick = onCancel) { Text(text = stringResource(R.string.generic_cancel)) }
        }
    )
}

/**
 * 设备内存的使用情况与分配给游戏的内存：进度条与文字。文字由 [textLayoutResultProvider]（已用、总量）
 * 或 [formatMemoryUsage] 与 [formatAllocationText] 给出
 */
@Composable
fun MemoryPreview(
    modifier: Modifier = Modifier,
    allocatedMemoryMB: Double? = null,
    formatMemoryUsage: (@Composable (Double, Double) -> String)? = null,
    formatAllocationText: (@Composable (Double) -> String)? = null,
    textColor: Color = Color.Unspecified,
    progressColor: Color = Color.Unspecified,
    textStyle: TextStyle? = null,
    textLayoutResultProvider: ((allocated: Double, max: Double) -> String)? = null
) {
    val context = LocalContext.current
    // 约每秒读取一次内存
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // The initial value is read synchronously, so the first frame already has real numbers. The
    // loop runs until this composable leaves composition, which cancels the producer coroutine.
    val info by produceState(ActivityManager.MemoryInfo().also(manager::getMemoryInfo)) {
        while (true) {
            delay(1000)
            value = ActivityManager.MemoryInfo().also(manager::getMemoryInfo)
        }
    }
    // Converts bytes to MiB. For example, 8589934592 bytes gives 8192.0.
    val totalMB = info.totalMem / 1024.0 / 1024.0
    // Used memory is total minus available. With 8192 total and 3072 available, used is 5120 and
    // the bar sits at 0.625.
    val usedMB = (info.totalMem - info.availMem) / 1024.0 / 1024.0
    val style = textStyle ?: MaterialTheme.typography.labelSmall
    Column(modifier = modifier) {
        LinearProgressIndicator(
            progress = { if (totalMB > 0) (usedMB / totalMB).toFloat() else 0f },
            modifier = Modifier.fillMaxWidth(),
            trackColor = progressColor.takeIf { it != Color.Unspecified } ?: MaterialTheme.colorScheme.surfaceVariant
        )
        // textLayoutResultProvider and formatMemoryUsage both get (used, total) in MiB. If both
        // are supplied, two lines appear.
        textLayoutResultProvider?.let { Text(text = it(usedMB, totalMB), color = textColor, style = style) }
        formatMemoryUsage?.let { Text(text = it(usedMB, totalMB), color = textColor, style = style) }
        // The allocation line appears only when both the formatter and a value are given.
        if (formatAllocationText != null && allocatedMemoryMB != null) Text(text = formatAllocationText(allocatedMemoryMB), color = textColor, style = style)
    }
}
