/*
 * Copies each picked URI into targetDir under its source file name, refusing names that resolve
 * outside that folder. A failing URI gets an error dialog on the main thread and the loop moves
 * on; onImported runs after each successful copy, onFinished once at the end.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import android.content.Context
import android.net.Uri
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.context.copyLocalFile
import com.prinetec.zalithlauncher.context.getFileName
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importFiles(
    uris: List<Uri>,
    onFinished: () -> Unit,
    context: Context,
    targetDir: File,
    onImported: () -> Unit,
    errorMessage: String,
    errorTitle: String
) {
    uris.forEach { uri ->
        try {
            val fileName = getFileName(context, uri) ?: throw IOException("Failed to get file name")
            val targetFile = File(targetDir, fileName)
            // A name like ../x resolves to the parent and is refused, as is any name resolving to
            // targetDir itself.
            if (!targetFile.isInside(targetDir)) throw IOException("Invalid file name: $fileName")
            copyLocalFile(context, uri, targetFile)
            onImported()
        } catch (e: Exception) {
            val formattedMessage = errorMessage + "\n" + e.getMessageOrToString()
            withContext(Dispatchers.Main) {
                MaterialAlertDialogBuilder(context)
                    .setTitle(errorTitle)
                    .setMessage(formattedMessage)
                    .setPositiveButton(R.string.generic_confirm) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        }
    }
    onFinished()
}

private fun File.isInside(dir: File): Boolean {
    // Canonical paths resolve symlinks and dot segments first; Path.startsWith compares whole
    // elements, so /a/bc is not inside /a/b.
    val base = dir.canonicalFile.toPath()
    val target = canonicalFile.toPath()
    return target != base && target.startsWith(base)
}
