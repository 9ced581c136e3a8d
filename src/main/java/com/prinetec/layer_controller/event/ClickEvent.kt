/*
 * A serializable event that pairs an event type with a key string.
 */
package com.prinetec.layer_controller.event

import kotlinx.serialization.Serializable

/** 按钮被按下时触发的事件 */
@Serializable
data class ClickEvent(val type: Type, val key: String) {
    @Serializable
    enum class Type { Key, LauncherEvent, SwitchLayer }
}
