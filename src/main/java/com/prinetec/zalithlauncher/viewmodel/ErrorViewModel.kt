/*
 * Queues errors and shows them one at a time. showError puts a message into an unlimited channel,
 * and each message reaches one collector of errorEvents. Awaiting showErrorDialog for a message
 * suspends until its dialog is dismissed, so the next dialog opens only after the previous one
 * closes.
 */
package com.prinetec.zalithlauncher.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prinetec.zalithlauncher.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 收集错误信息，逐条以对话框展示
 */
class ErrorViewModel : ViewModel() {
    private val errorChannel = Channel<ThrowableMessage>(Channel.UNLIMITED)

    val errorEvents = errorChannel.receiveAsFlow()

    fun showError(message: ThrowableMessage) {
        viewModelScope.launch { errorChannel.send(message) }
    }

    /** 展示一个错误对话框，对话框关闭后才返回 */
    suspend fun showErrorDialog(activity: Activity, message: ThrowableMessage) {
        suspendCancellableCoroutine { cont ->
            val dialog = MaterialAlertDialogBuilder(activity)
                .setTitle(message.title)
                .setMessage(message.message)
                .setPositiveButton(R.string.generic_confirm, null)
                .setOnDismissListener { if (cont.isActive) cont.resume(Unit) }
                .show()
            // If the waiting coroutine is cancelled, its dialog is dismissed too. The isActive
            // check in the dismiss listener keeps that dismissal from resuming a continuation that
            // was already cancelled.
            cont.invokeOnCancellation { dialog.dismiss() }
        }
    }

    data class ThrowableMessage(val title: String, val message: String)
}
