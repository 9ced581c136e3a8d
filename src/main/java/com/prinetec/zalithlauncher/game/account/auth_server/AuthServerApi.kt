/*
 * Fetches an authentication server's info document over HTTP on the IO dispatcher, returning the
 * body text only on a 200 response.
 */
package com.prinetec.zalithlauncher.game.account.auth_server

import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.utils.network.safeBodyAsText

import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取认证服务器的信息
 */
suspend fun getAuthServeInfo(url: String): String? = withContext(Dispatchers.IO) {
    val response = GLOBAL_CLIENT.prepareGet {
        url(url)
    }.execute()

    // Any other status, including other 2xx codes, yields null instead of throwing.
    if (response.status == HttpStatusCode.OK) response.safeBodyAsText() else null
}
