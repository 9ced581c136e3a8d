/*
 * Produces ViewModel creation extras: the given producer's result when a producer exists,
 * otherwise the activity's default creation extras.
 */
package com.prinetec.zalithlauncher.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
                        this.extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
