/*
 * Forwards each throwable message collected from a flow to the activity's error view model, which
 * shows it as a dialog.
 */
package com.prinetec.zalithlauncher.ui.activities

import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class ErrorEventCollector(
    private val activity: MainActivity
) : FlowCollector<ErrorViewModel.ThrowableMessage> {
    override suspend fun emit(value: ErrorViewModel.ThrowableMessage) {
        activity.errorViewModel.showErrorDialog(activity, value)
    }
}
