/*
 * Shows a short toast saying the remote upgrade information could not be fetched; it must be
 * called on the main thread.
 */
package com.prinetec.zalithlauncher.ui.activities

import android.widget.Toast

import com.prinetec.zalithlauncher.R

internal fun showGetRemoteFailedToast(activity: MainActivity) {
    Toast.makeText(
        activity,
        activity.getString(R.string.upgrade_get_remote_failed),
        Toast.LENGTH_SHORT
    ).show()
}
