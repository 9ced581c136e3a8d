/*
 * Two separate empty column-scoped composables, each a single shared instance for menu slots that
 * show nothing.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

private val MenuFirstEmptyContent: @Composable ColumnScope.() -> Unit = {}
private val MenuSecondEmptyContent: @Composable ColumnScope.() -> Unit = {}
