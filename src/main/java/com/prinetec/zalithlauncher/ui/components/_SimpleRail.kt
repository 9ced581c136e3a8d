/*
 * One shared empty row-scoped composable for rail slots that have no content.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

private val SimpleRailEmptyContent: @Composable RowScope.() -> Unit = {}
