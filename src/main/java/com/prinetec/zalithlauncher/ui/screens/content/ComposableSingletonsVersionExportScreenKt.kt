/*
 * Keeps two composable lambdas for the version export screen: a confirm label that scrolls its
 * text through MarqueeText, and a plain Text title for the export error dialog. Both are created
 * once with the object, and the getters return the same instances.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Shared composable lambdas for the version export screen
 */
object `ComposableSingletons$VersionExportScreenKt` {
  /**
   * The RowScope receiver lets this lambda fill a slot that expects RowScope content, such as a
   * button's content.
   */
  private val confirmButton: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(R.string.generic_confirm))
  }

  private val errorTitle: @Composable () -> Unit = {
    Text(
      text = stringResource(R.string.versions_export_task_error_title),
    )
  }

  fun getConfirmButton(): @Composable RowScope.() -> Unit = confirmButton

  fun getErrorTitle(): @Composable () -> Unit = errorTitle
}
