/*
 * Keeps one delete-icon composable for the Java manage screen. It is created once as a singleton
 * field through composableLambdaInstance, so callers reuse the same lambda instead of building a
 * new one on each composition.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R

object `ComposableSingletons$JavaManageScreenKt` {
    // Shared composable lambda for the Java manage screen
    internal val deleteIcon: @Composable () -> Unit = composableLambdaInstance(
        1446205846,
        false,
        @Composable {
            // The 8 dp padding on every side enlarges the space the icon takes around its
            // default-sized glyph.
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = stringResource(R.string.generic_delete),
                modifier = Modifier.padding(8.dp)
            )
        }
    ) as @Composable () -> Unit
}
