/*
 * Cuts small preview images out of skin and cape texture files and shows one cape choice as a list
 * row. Both image functions decode a file, crop a fixed region, and scale it with filtering off so
 * the pixel art stays sharp. Each returns null when the file can't be read or decoded.
 * CapeListItem takes a bitmap that is already built and draws it with FilterQuality.None for the
 * same reason.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.yggdrasil.PlayerProfile
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import java.io.File

/** 披风正面的图像：披风贴图（64×32 的倍数）中 (1,1) 起 10×16 的区域，缩放到 [size] 像素高 */
fun getCapeAvatar(cape: PlayerProfile.Cape, size: Int): ImageBitmap? {
    val texture = BitmapFactory.decodeFile(AccountsManager.capeFile(cape).path) ?: return null
    // Integer division gives the pixel scale. A 64-wide texture gives 1 and a 128-wide one gives
    // 2. Anything narrower than 64 gives 0 and is rejected on the next line, so the crop never
    // gets a zero-size region.
    val scale = texture.width / 64
    if (scale < 1) return null
    // The crop starts at (scale, scale) and is 10×16 texels. For a 128×64 texture it starts at
    // x=2, y=2 and is 20×32 pixels.
    val front = Bitmap.createBitmap(texture, scale, scale, 10 * scale, 16 * scale)
    // The width keeps the 10:16 ratio of the cape front and rounds down. For example, size 64
    // gives a 40×64 image.
    return Bitmap.createScaledBitmap(front, size * 10 / 16, size, false).asImageBitmap()
}

/** 皮肤的正脸：皮肤贴图中 (8,8) 起 8×8 的脸，叠上 (40,8) 起的帽子层，缩放到 [size] 像素 */
fun getSkinFace(file: File, size: Int): ImageBitmap? {
    // A missing path or a directory gives null here instead of an exception from readBytes.
    val bytes = file.takeIf { it.isFile }?.readBytes() ?: return null
    val skin = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
    // copy produces a mutable ARGB_8888 bitmap, because Canvas needs a mutable target to draw the
    // hat layer onto.
    val face = Bitmap.createBitmap(skin, 8, 8, 8, 8).copy(Bitmap.Config.ARGB_8888, true)
    // A null Paint draws with default source-over blending, so transparent hat pixels leave the
    // face underneath visible.
    android.graphics.Canvas(face).drawBitmap(Bitmap.createBitmap(skin, 40, 8, 8, 8), 0f, 0f, null)
    // Filtering is off, so an 8×8 face scaled to 64 turns each texel into a sharp 8×8 block.
    return Bitmap.createScaledBitmap(face, size, size, false).asImageBitmap()
}

@Composable
fun CapeListItem(modifier: Modifier = Modifier, selected: Boolean, text: String, bitmap: ImageBitmap, onClick: () -> Unit) {
    Row(
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .clickable(onClick = onClick)
            .padding(end = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The radio button and the whole row share onClick, so a tap on either one selects the
        // cape.
        RadioButton(selected = selected, onClick = onClick)
        // The label text also serves as the image's content description.
        Image(bitmap = bitmap, contentDescription = text, filterQuality = FilterQuality.None)
        Spacer(modifier = Modifier.width(8.dp))
        MarqueeText(text = text)
    }
}
