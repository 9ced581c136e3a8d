/*
 * Helpers for content URIs. getFileName asks the content resolver for the display name and falls
 * back to the URI's last path segment when there is no cursor, no row or a null name.
 * copyLocalFile copies the content into a file.
 */
package com.prinetec.zalithlauncher.context

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.IOException

/** 内容 URI 对应的显示文件名 */
fun getFileName(context: Context, uri: Uri): String? =
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    } ?: uri.lastPathSegment

/** 将内容 URI 复制到 [outputFile] */
fun copyLocalFile(context: Context, uri: Uri, outputFile: File) {
    // A null stream becomes an IOException, and use closes both streams even when the copy fails.
    val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
    input.use { stream -> outputFile.outputStream().use { stream.copyTo(it) } }
}
