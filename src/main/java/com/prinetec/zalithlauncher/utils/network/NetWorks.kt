/*
 * Two suspend helpers send POST requests through the shared GLOBAL_CLIENT and turn the reply into
 * a caller-chosen type T. One sends a JSON body and decodes the raw response stream with
 * GLOBAL_JSON, and the other sends URL-encoded form fields.
 */
package com.prinetec.zalithlauncher.utils.network

import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.serialization.json.decodeFromStream

suspend inline fun <reified T : Any> httpPostJson(
    url: String,
    headers: List<Pair<String, String>>? = null,
    body: Any? = null
): T {
    val response = GLOBAL_CLIENT.post(url) {
        contentType(ContentType.Application.Json)
        // An empty or null list adds no headers, and each pair becomes one header.
        headers?.ifEmpty { null }?.forEach { (name, value) -> header(name,value) }
        setBody(body)
    }
    // The body is read as a stream and decoded by GLOBAL_JSON, so its decoding settings apply, not
    // the client's.
    return GLOBAL_JSON.decodeFromStream(response.bodyAsChannel().toInputStream())
}

suspend inline fun <reified T : Any> submitForm(
    url: String,
    parameters: Parameters
): T {
    val response = GLOBAL_CLIENT.submitForm(
        url = url,
        formParameters = parameters
    ) {
        contentType(ContentType.Application.FormUrlEncoded)
    }
    // T comes from the body conversion GLOBAL_CLIENT is set up with, not from GLOBAL_JSON
    // directly.
    return response.body<T>()
}
