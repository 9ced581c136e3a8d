/*
 * Holds fixed composable lambdas for the game ball: a 4 dp horizontal spacer, two 4 dp vertical
 * spacers and a memory readout. Each is a @JvmField on an object, so every caller shares one
 * instance. Each is an extension on AnimatedVisibilityScope, so it can be passed as animated
 * content, though none uses the scope. The memory readout truncates toward zero, so 1536.9 and
 * 4096.0 become "1536MB/4096MB".
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.ui.screens.content.elements.MemoryPreview

/**
 * Composable lambdas used by the game ball.
 */
object ComposableSingletonsGameBallKt {
    /**
     * Spacer between the menu icon and the FPS readout.
     */
    @JvmField
    val spacerWidthLambda: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
        // Only the width is set, so the spacer adds a horizontal gap and no height.
        Spacer(Modifier.width(4.dp))
    }


    /**
     * Spacer above the memory preview.
     */
    @JvmField
    val spacerHeightLambda: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
        // Only the height is set, so inside a column this adds a vertical gap and takes no
        // horizontal room.
        Spacer(Modifier.height(4.dp))
    }

    /**
     * Memory usage preview, shown as "usedMB/totalMB".
     */
    @JvmField
    val memoryPreviewLambda: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable { MemoryPreview(
            modifier = Modifier.width(168.dp).padding(end = 4.dp),
            textColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f),
            progressColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
            textStyle = MaterialTheme.typography.labelSmall,
            textLayoutResultProvider = { allocated: Double, max: Double -> "${allocated.toInt()}MB/${max.toInt()}MB" })
        }

    /**
     * Spacer below the memory preview.
     */
    @JvmField
    val spacerHeightEndLambda: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
        // Uses the same 4 dp as the spacer above the preview, so the preview has equal gaps above
        // and below.
        Spacer(Modifier.height(4.dp))
    }
}
