/*
 * Holds a fallback string and an ordered list of LocalizedString entries. translate returns the
 * text of the first entry whose check accepts the locale, or the fallback if none does. isModified
 * compares the fallback first, then the list.
 */
package com.prinetec.layer_controller.data.lang

import com.prinetec.layer_controller.observable.Modifiable
import com.prinetec.layer_controller.observable.isModified
import kotlinx.serialization.Serializable
import java.util.Locale

/**
 * 适用于UI文本目标的可翻译文本
 * @param default 默认显示在文本
 * @param matchQueue 多语言匹配队列
 */
@Serializable
data class TranslatableString(
    val default: String,
    val matchQueue: List<LocalizedString>
) : Modifiable<TranslatableString> {
    /**
     * 翻译当前文本
     */
    fun translate(locale: Locale = Locale.getDefault()): String {
        // Entries are tried in order, so the first matching entry wins over any later one, and an
        // empty list returns default.
        matchQueue.forEach { localizedString ->
            val translation = localizedString.check(locale)
            if (translation != null) {
                return translation
            }
        }

        return default
    }

    override fun isModified(other: TranslatableString): Boolean {
        if (default != other.default) return true
        if (matchQueue.isModified(other.matchQueue)) return true
        return false
    }
}

/**
 * 空的可翻译文本
 */
val EmptyTranslatableString = TranslatableString("", emptyList())

/**
 * 快捷构造一个 TranslatableString 的方法
 */
fun createTranslatable(
    default: String,
    vararg matchQueue: LocalizedString
): TranslatableString {
    // The vararg array is turned into a List here.
    return TranslatableString(default, matchQueue.toList())
}
