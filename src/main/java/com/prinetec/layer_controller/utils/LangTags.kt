/*
 * Matches a locale against a language tag. A tag without a country matches every country of that
 * language; a tag with a country matches only that country.
 */
package com.prinetec.layer_controller.utils

import java.util.Locale

/** 语言标签是否指向此语言环境，例如 "zh-CN" 或仅 "zh" */
fun Locale.compareLangTag(tag: String): Boolean {
    val other = Locale.forLanguageTag(tag)
    return other.language == language && (other.country.isEmpty() || other.country == country)
}
