/*
 * Holds the two shared icon lambdas for the search result pager's previous and next page controls.
 * Each has a localized content description and is created once as a property of this object.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowLeft
import androidx.compose.material.icons.automirrored.rounded.ArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R

internal object `ComposableSingletons$_Search_ResultKt` {
    /**
     * The AutoMirrored arrow flips in right-to-left layouts, so "previous" still points backward.
     */
    val previousPageIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowLeft,
            contentDescription = stringResource(id = R.string.download_assets_result_previous_page)
        )
    }
    /**
     * This arrow is mirrored the same way, so it points forward in either layout direction.
     */
    val nextPageIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowRight,
            contentDescription = stringResource(id = R.string.download_assets_result_next_page)
        )
    }
}
