/*
 * Decides a screen's visibility by comparing the current navigation key with this screen's key,
 * then always composes the content with that flag; a null current key is never visible.
 */
package com.prinetec.zalithlauncher.ui.base

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey

/**
 * 页面基础：[currentKey] 与 [screenKey] 相同（[useClassEquality] 时为同一类）时页面可见
 */
@Composable
fun BaseScreen(
    screenKey: NavKey,
    currentKey: NavKey?,
    useClassEquality: Boolean = false,
    content: @Composable (isVisible: Boolean) -> Unit
) {
    val isVisible = if (useClassEquality) {
        currentKey != null && currentKey::class == screenKey::class
    } else {
        currentKey == screenKey
    }
    content(isVisible)
}
