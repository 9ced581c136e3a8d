/*
 * Holds two shared composable lambdas that each show a localized label in MarqueeText, one for
 * cancel and one for install. As properties of a Kotlin object, each lambda is built once and
 * reused by every caller.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

internal object `ComposableSingletons$_Download_SingleKt` {
    /**
     * Needs a RowScope receiver, so it can only be passed where row content is expected.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(id = R.string.generic_cancel)
        )
    }
    val installText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(id = R.string.download_install)
        )
    }
}
