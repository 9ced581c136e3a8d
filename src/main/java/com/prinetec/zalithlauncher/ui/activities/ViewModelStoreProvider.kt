/*
 * Exposes the activity's ViewModel store as a zero-argument function, read from the activity at
 * each call.
 */
package com.prinetec.zalithlauncher.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
                        activity.viewModelStore
}
