/*
 * Shows a short toast with the upgrade-is-latest string; it must run on the main thread, as its
 * wrapper ensures.
 */
package com.prinetec.zalithlauncher.ui.activities

import android.widget.Toast

import com.prinetec.zalithlauncher.R

internal fun showIsLatestToast(activity: MainActivity) {
    Toast.makeText(
        activity,
        activity.getString(R.string.upgrade_is_latest),
        Toast.LENGTH_SHORT
    ).show()
}
