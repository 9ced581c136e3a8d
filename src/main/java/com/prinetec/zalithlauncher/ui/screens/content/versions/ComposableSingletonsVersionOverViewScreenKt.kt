/*
 * Holds fixed composable lambdas that each emit a single Text, with its localized string looked up
 * through stringResource when the lambda is composed, so the text follows the current locale.
 * Nothing here keeps state or needs a call order.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R

// Shared button and label contents of the version overview screen
object ComposableSingletonsVersionOverViewScreenKt {
    /**
     * Each lambda is held in a val of this object, so every use shares one instance rather than
     * creating one per composition.
     */
    val renameVersionText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_manage_rename_version))
    }

    /**
     * Each RowScope lambda here, this one included, has the receiver type that Row-based slots
     * such as button content expect. It adds no modifier or style, so the surrounding content
     * color and text style apply.
     */
    val deleteVersionText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_manage_delete_version))
    }


    val exportText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_export))
    }


    val editVersionSummaryText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_edit_version_summary))
    }


    /**
     * The folder entries from here to versionFolderText differ only in their string resource. A
     * new folder entry needs a new string and a val of the same shape.
     */
    val modFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_mod_folder))
    }

    val logsFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_logs_folder))
    }

    val screenshotFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_screenshot_folder))
    }

    val crashReportFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_crash_report_folder))
    }

    val resourcePackFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_resource_pack_folder))
    }


    val shadersPackFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_shaders_pack_folder))
    }


    val savesFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_saves_folder))
    }

    val versionFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_version_folder))
    }


    /**
     * This one has no RowScope receiver, so it fits a plain composable slot such as a field label
     * and cannot be passed where RowScope content is expected.
     */
    val editVersionSummaryLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.versions_overview_edit_version_summary_label))
    }
}
