package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R

// Shared button and label contents of the version overview screen
object ComposableSingletonsVersionOverViewScreenKt {
    /**
     * The JvmName fixes the getter name seen from the JVM. Renaming the Kotlin property leaves
     * that name unchanged, while editing the JvmName changes what JVM-level callers must
     * reference. Each lambda is held in a val of this object, so every use shares one instance
     * rather than creating one per composition.
     */
    @get:JvmName("getLambda\$_1033816998\$ZalithLauncher_release")
    val renameVersionText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_manage_rename_version))
    }

    /**
     * The string is looked up each time the lambda is composed, not when the object is created, so
     * the text follows the current configuration.
     */
    @get:JvmName("getLambda\$_570479976\$ZalithLauncher_release")
    val deleteVersionText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_manage_delete_version))
    }


    @get:JvmName("getLambda\$_802148487\$ZalithLauncher_release")
    val exportText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_export))
    }


    @get:JvmName("getLambda\$_1420250255\$ZalithLauncher_release")
    val editVersionSummaryText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_edit_version_summary))
    }


    @get:JvmName("getLambda\$_383444687\$ZalithLauncher_release")
    val modFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_mod_folder))
    }

    @get:JvmName("getLambda\$442367727\$ZalithLauncher_release")
    val logsFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_logs_folder))
    }

    @get:JvmName("getLambda\$29461520\$ZalithLauncher_release")
    val screenshotFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_screenshot_folder))
    }

    @get:JvmName("getLambda\$855273934\$ZalithLauncher_release")
    val crashReportFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_crash_report_folder))
    }

    @get:JvmName("getLambda\$_1209257101\$ZalithLauncher_release")
    val resourcePackFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_resource_pack_folder))
    }


    @get:JvmName("getLambda\$_796350894\$ZalithLauncher_release")
    val shadersPackFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_shaders_pack_folder))
    }


    @get:JvmName("getLambda\$_1622163308\$ZalithLauncher_release")
    val savesFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_saves_folder))
    }

    @get:JvmName("getLambda\$_467978901\$ZalithLauncher_release")
    val versionFolderText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.versions_overview_version_folder))
    }


    /**
     * Unlike the others, this has no RowScope receiver, so it fits slots that take a plain
     * composable rather than row content.
     */
    @get:JvmName("getLambda\$182829936\$ZalithLauncher_release")
    val editVersionSummaryLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.versions_overview_edit_version_summary_label))
    }
}
