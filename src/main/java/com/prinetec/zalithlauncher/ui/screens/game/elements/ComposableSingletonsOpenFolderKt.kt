/*
 * Holds fixed composable lambdas for the open folder UI: two button labels, a delete icon and a
 * full-size OpenFolderLayer. Each is a @JvmField on an object, so every caller shares one
 * instance. The label lambdas take a RowScope receiver, so they fit Row-based content slots such
 * as button content. The layer lambda creates its coroutine scope with rememberCoroutineScope, so
 * that scope lasts as long as this composition.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import java.io.File

/**
 * Composable lambdas used by the open folder UI.
 */
object ComposableSingletonsOpenFolderKt {
    /**
     * Close button text.
     */
    @JvmField
    val closeTextLambda: @Composable RowScope.() -> Unit = @Composable {
        // stringResource reads from the current configuration, so the label follows locale changes
        // on recomposition.
        Text(stringResource(R.string.generic_close))
    }

    /**
     * Import button text.
     */
    @JvmField
    val importTextLambda: @Composable RowScope.() -> Unit = @Composable {
        // The RowScope receiver is not used here and only makes the type match a Row-based slot.
        Text(stringResource(R.string.generic_import))
    }

    /**
     * Delete button icon.
     */
    @JvmField
    val deleteIconLambda: @Composable () -> Unit = @Composable {
        // The delete string is passed as the icon's content description for accessibility
        // services, and the icon is fixed at 24 dp.
        Icon(
            Icons.Outlined.Delete,
            stringResource(R.string.generic_delete),
            Modifier.size(24.dp)
        )
    }

    /**
     * OpenFolderLayer inside a full-size box, with an empty folder.
     */
    @JvmField
    val openFolderBoxLambda: @Composable () -> Unit =
        @Composable { Box(Modifier.fillMaxSize()) { OpenFolderLayer(OpenFolderOperation.OpenFolder(File("")), {}, rememberCoroutineScope(), Modifier.fillMaxSize()) } }
}
