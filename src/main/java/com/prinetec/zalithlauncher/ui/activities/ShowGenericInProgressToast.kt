/*
 * Shows a short toast with the generic in-progress string; callers off the main thread should use
 * the suspending main-dispatcher wrapper.
 */
package com.prinetec.zalithlauncher.ui.activities

import android.widget.Toast

import com.prinetec.zalithlauncher.R

internal fun showGenericInProgressToast(activity: MainActivity) {
    Toast.makeText(
        activity,
        activity.getString(R.string.generic_in_progress),
        Toast.LENGTH_SHORT
    ).show()
}
