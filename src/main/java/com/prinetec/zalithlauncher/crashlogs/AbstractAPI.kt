/*
 * Base for log-sharing services, each defined by an upload URL and a view URL. upload posts the
 * log as a form field and expects a JSON reply.
 */
package com.prinetec.zalithlauncher.crashlogs

import com.prinetec.zalithlauncher.path.UrlManager
import com.prinetec.zalithlauncher.utils.network.submitForm
import io.ktor.http.parameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.IOException

/**
 * 日志分享平台
 */
abstract class AbstractAPI(
    val uploadUrl: String,
    val viewUrl: String
) {
    /** 上传日志（表单字段 content），返回平台回复中的分享链接 */
    suspend fun upload(log: String): String = withContext(Dispatchers.IO) {
        val reply = submitForm<JsonObject>(UrlManager.url(uploadUrl), parameters { append("content", log) })
        // Any reply other than success true fails, including a missing field. The error text comes
        // from the server, or a generic message when none is given.
        if (reply["success"]?.jsonPrimitive?.booleanOrNull != true) {
            throw IOException(reply["error"]?.jsonPrimitive?.contentOrNull ?: "Upload failed")
        }
        // A successful reply without url also throws IOException.
        reply["url"]?.jsonPrimitive?.contentOrNull ?: throw IOException("No link in the reply")
    }
}
