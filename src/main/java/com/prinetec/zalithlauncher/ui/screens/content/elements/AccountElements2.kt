package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import com.prinetec.zalithlauncher.game.account.yggdrasil.PlayerProfile

/** 披风正面的图像 */
fun getCapeAvatar(cape: PlayerProfile.Cape, size: Int): ImageBitmap? {
    TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
}

@Composable
fun CapeListItem(modifier: Modifier = Modifier, selected: Boolean, text: String, bitmap: ImageBitmap, onClick: () -> Unit) {
    TODO("Accounts, Room database, auth servers, offline Yggdrasil server, multiplayer nodes")
}
