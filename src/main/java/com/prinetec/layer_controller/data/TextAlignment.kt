package com.prinetec.layer_controller.data

import kotlinx.serialization.Serializable

/** 控件文本的对齐方式 */
@Serializable
enum class TextAlignment { Left, Center, Right }
