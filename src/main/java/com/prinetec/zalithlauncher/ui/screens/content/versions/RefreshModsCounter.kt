/*
 * Delegates to ModsManageViewModel.refreshCounter and suspends until it returns.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

/**
 * 刷新模组计数器
 */
internal suspend fun refreshModsCounter(viewModel: ModsManageViewModel) {
    viewModel.refreshCounter()
}
