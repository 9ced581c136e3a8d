/*
 * Supplies the activity's default ViewModel factory as a zero-argument function, read from the
 * activity on each call.
 */
package com.prinetec.zalithlauncher.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactory(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
                        activity.defaultViewModelProviderFactory
}
