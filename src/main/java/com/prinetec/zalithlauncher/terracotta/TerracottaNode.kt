/*
 * Defines a serializable node whose validate() requires a non-null url that parses as a URI;
 * region is never checked.
 */
package com.prinetec.zalithlauncher.terracotta

import com.google.gson.JsonParseException
import java.net.URI
import java.net.URISyntaxException
import kotlinx.serialization.Serializable

@Serializable
data class TerracottaNode(
    val url: String? = null,
    val region: String? = null
) {
    fun validate() {
        if (url == null) throw IllegalArgumentException("TerracottaNode.url cannot be null")
        try {
            // Built only for its parse check; the result is discarded.
            URI(url)
        } catch (e: URISyntaxException) {
            throw JsonParseException("Invalid URL: $url", e)
        }
    }
}
