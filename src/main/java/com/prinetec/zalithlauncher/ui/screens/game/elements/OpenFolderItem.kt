/*
 * Renders the file at the given index as a full-width row; its delete action only records that
 * file in deleteFile, leaving the actual deletion to whoever observes that state.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import java.io.File

@Composable
fun LazyItemScope.OpenFolderItem(
    index: Int,
    items: List<File>,
    deleteFile: MutableState<File?>
) {
    val file = items[index]
    FileItem(
        modifier = Modifier.Companion.fillMaxWidth(),
        file = file,
        onDelete = {
            deleteFile.value = file
        }
    )
}
