package com.prinetec.zalithlauncher.ui.activities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Switches to the main dispatcher first, because toasts must be shown from the UI thread.
 */
internal suspend fun showGenericInProgressOnMain(activity: MainActivity) {
    withContext(Dispatchers.Main) {
        showGenericInProgressToast(activity)
    }
}
