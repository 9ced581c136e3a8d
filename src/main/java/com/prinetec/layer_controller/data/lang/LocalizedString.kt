/*
 * Pairs a text with its language tag, which is serialized under language_tag, and tests it against
 * a Locale: check returns the text only when compareLangTag accepts the tag, otherwise null.
 */
package com.prinetec.layer_controller.data.lang

import com.prinetec.layer_controller.observable.Modifiable
import com.prinetec.layer_controller.utils.compareLangTag
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Locale

/**
 * 包含语言类型标签的本地化文本，适用于可翻译的字符串
 */
@Serializable
data class LocalizedString(
    /**
     * 文本所属语言的标签
     */
    @SerialName("language_tag")
    val languageTag: String,
    /**
     * 本地化后的文本内容
     */
    val value: String,
) : Modifiable<LocalizedString> {
    /**
     * Reports a change when either field differs.
     */
    override fun isModified(other: LocalizedString): Boolean {
        if (languageTag != other.languageTag) return true
        if (value != other.value) return true
        return false
    }
}

/**
 * 空的本地化文本
 */
val EmptyLocalizedString = LocalizedString("", "")

/**
 * 检查指定语言Locale，是否可以获取到本文本的翻译内容，返回 null 代表该本地文本不支持指定Locale
 */
fun LocalizedString.check(locale: Locale = Locale.getDefault()): String? {
    val translation = this.value
    // compareLangTag on the locale decides the match on its own, and the stored text is returned
    // unchanged.
    return if (locale.compareLangTag(this.languageTag)) {
        translation
    } else null
}
