/*
 * Shared JSON settings and HTTP client: decoding skips unknown keys, encoding leaves out null
 * values, and the client's content negotiation uses the same Json.
 */
package com.prinetec.zalithlauncher.path

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

val GLOBAL_JSON = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}

val GLOBAL_CLIENT = HttpClient(CIO) {
    install(ContentNegotiation) {
        json(GLOBAL_JSON)
    }
}
