/*
 * Carries UI requests to MainActivity. sendEvent queues an Event on an unlimited channel, which
 * MainActivity reads once through events. Captured key presses go through a separate shared flow,
 * which every current collector of capturedKeys sees.
 */
package com.prinetec.zalithlauncher.viewmodel

import android.view.KeyEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * 界面向 MainActivity 发送的事件
 */
class EventViewModel : ViewModel() {
    private val eventChannel = Channel<Event>(Channel.UNLIMITED)

    /** MainActivity 收集的事件流 */
    val events = eventChannel.receiveAsFlow()

    private val _capturedKeys = MutableSharedFlow<KeyEvent>(extraBufferCapacity = 64)

    /** 捕获按键期间，MainActivity 收到的按键 */
    val capturedKeys: SharedFlow<KeyEvent> = _capturedKeys

    fun sendCapturedKey(event: KeyEvent) {
        // tryEmit never suspends. With no collector the key is simply dropped. If a slow collector
        // already has 64 keys waiting, the call returns false and this key is lost.
        _capturedKeys.tryEmit(event)
    }

    fun sendEvent(event: Event) {
        viewModelScope.launch { eventChannel.send(event) }
    }

    sealed interface Event {
        sealed interface Key : Event {
            data object StartKeyCapture : Key
            data object StopKeyCapture : Key
        }
        data class OpenLink(val url: String) : Event
        data object RefreshFullScreen : Event
        data object CheckUpdate : Event
        data class KeepScreen(val on: Boolean) : Event
    }
}

fun sendKeepScreen(eventViewModel: EventViewModel, on: Boolean) {
    eventViewModel.sendEvent(EventViewModel.Event.KeepScreen(on))
}
