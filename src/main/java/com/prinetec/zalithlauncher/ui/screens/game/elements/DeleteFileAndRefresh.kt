/*
 * Deletes a file without throwing, flips a flag so observers reload the list, and clears the
 * pending delete job.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Job
import org.apache.commons.io.FileUtils

fun deleteFileAndRefresh(
    file: File,
    refreshFiles: MutableState<Boolean>,
    deleteJob: MutableState<Job?>
) {
    FileUtils.deleteQuietly(file)
    //刷新列表
    refreshFiles.value = !refreshFiles.value
    //删除任务结束
    deleteJob.value = null
}
