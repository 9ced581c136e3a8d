/*
 * Tracks background work. submitTask lists a Task, runs the block on a shared IO scope and unlists
 * the task however the block ends. The UI reads the list through tasksFlow.
 */
package com.prinetec.zalithlauncher.coroutine

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.async

/**
 * 一项后台任务；[progress] 小于 0 时进度不确定
 */
class Task(val title: String) {
    var progress by mutableFloatStateOf(-1f)

    /**
     * Set to the Deferred by submitTask; cancel does nothing while it is null.
     */
    internal var job: Job? = null

    /** 取消任务 */
    fun cancel() {
        job?.cancel()
    }
}

/**
 * 正在运行的后台任务，顶栏的任务菜单列出它们
 */
object TaskSystem {
    /**
     * SupervisorJob keeps one failing task from cancelling the others running in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _tasksFlow = MutableStateFlow<List<Task>>(emptyList())
    val tasksFlow: StateFlow<List<Task>> = _tasksFlow

    /** 运行 [block]，运行期间任务出现在列表中；结果或异常由返回值取得 */
    fun <T> submitTask(title: String, block: suspend (Task) -> T): Deferred<T> {
        val task = Task(title)
        _tasksFlow.update { it + task }
        // async starts at once; the block's result or exception is delivered through await on the
        // returned Deferred.
        return scope.async {
            try {
                block(task)
            } finally {
                // The task is removed on success, failure or cancellation alike.
                _tasksFlow.update { it - task }
            }
        }.also { task.job = it }
    }
}
