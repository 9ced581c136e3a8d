package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** 浏览文件夹 */
@Composable
fun OpenFolderLayer(
    operation: OpenFolderOperation.OpenFolder,
    onClose: () -> Unit,
    scope: CoroutineScope,
    modifier: Modifier = Modifier
) {
    TODO("Launch and game screen: launch checks, game stand-in, menu ball, in-game menu, folder browser, joystick")
}

@Composable
fun FileItem(modifier: Modifier = Modifier, file: File, onDelete: () -> Unit) {
    TODO("Launch and game screen: launch checks, game stand-in, menu ball, in-game menu, folder browser, joystick")
}
