/*
 * Replaces the observed list with the children of the chosen folder, sorted folders first, then by
 * name, then by absolute path.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File

/**
 * Load the folder path and sort the files inside
 */
fun loadSortedFiles(files: SnapshotStateList<File>, internalPath: MutableState<File?>) {
    // Clearing first means a null path, or a null result from listFiles, leaves the list empty.
    files.clear()
    val fileList = mutableListOf<File>().apply {
        //遍历选中路径下的子文件夹和文件
        internalPath.value?.listFiles()?.forEach { file ->
            add(file)
        }
    }
    // Name comparison is case-sensitive, so B sorts before a.
    fileList.sortWith { fileA, fileB ->
        when {
            //优先文件夹
            fileA.isFile != fileB.isFile -> if (!fileA.isFile) -1 else 1
            //根据名字排序
            fileA.name != fileB.name -> fileA.name.compareTo(fileB.name)
            //确保每个文件夹的顺序
            else -> fileA.absolutePath.compareTo(fileB.absolutePath)
        }
    }
    files.addAll(fileList)
}
