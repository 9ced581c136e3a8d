package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.runtime.Composable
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
    TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
}

@Composable
fun GamePathItemLayout(
    pathItem: GamePath,
    isCurrent: Boolean,
    onClick: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit
) {
    TODO("Versions manage and game paths")
}

@Composable
fun VersionItemLayout(
    version: Version,
    selected: Boolean,
    modifier: Modifier = Modifier,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    onEditVersion: () -> Unit,
    onOpenManage: () -> Unit,
    onTransfer: () -> Unit,
    onRenameSingle: () -> Unit,
    onExport: () -> Unit,
    onEditInfo: () -> Unit,
    onVersionPinned: () -> Unit
) {
    TODO("Versions manage and game paths")
}

/** 展示任务进度的对话框 */
@Composable
fun TitleTaskFlowDialog(
    title: String,
    tasks: List<GameInstaller.TitledTask>,
    onCancel: () -> Unit
) {
    TODO("Download section and game install: version list, mod-loader addons, install with progress, errors and success")
}

/** 设备内存的使用情况与分配给游戏的内存 */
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
    TODO("Settings section: game, renderer, control, gamepad, launcher, Java runtimes, control layouts, about")
}
