/*
 * Small network helpers. One reads a Ktor response body as raw bytes and decodes them as UTF-8.
 * One opens a URL in whatever app handles viewing it and does nothing if no app can.
 * isUsingMobileData is a lambda with a Context receiver; it reports true only when the active
 * network has cellular transport, and false when there is no active network or no capabilities.
 */
package com.prinetec.zalithlauncher.utils.network

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes

/** 以 UTF-8 读取响应正文 */
suspend fun HttpResponse.safeBodyAsText(): String = bodyAsBytes().toString(Charsets.UTF_8)

/** 用浏览器打开链接 */
fun Context.openLink(url: String) {
    try {
        // FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start the activity; if no app
        // can open the link, the exception is ignored and nothing happens.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
    }
}

/** 当前网络是否为移动数据；两种写法都可调用：`context.isUsingMobileData()` 与 `isUsingMobileData(context)` */
val isUsingMobileData: Context.() -> Boolean = {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    manager.getNetworkCapabilities(manager.activeNetwork)
        ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
}
