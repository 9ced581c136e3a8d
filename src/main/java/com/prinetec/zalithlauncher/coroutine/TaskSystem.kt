package com.prinetec.zalithlauncher.coroutine

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 一项后台任务；[progress] 小于 0 时进度不确定
 */
class Task(val title: String) {
    var progress by mutableFloatStateOf(-1f)
}

/**
 * 正在运行的后台任务，顶栏的任务菜单列出它们
 */
object TaskSystem {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _tasksFlow = MutableStateFlow<List<Task>>(emptyList())
    val tasksFlow: StateFlow<List<Task>> = _tasksFlow

    /** 运行 [block]，运行期间任务出现在列表中 */
    fun submitTask(title: String, block: suspend (Task) -> Unit): Task {
        val task = Task(title)
        _tasksFlow.update { it + task }
        scope.launch {
            try {
                block(task)
            } finally {
                _tasksFlow.update { it - task }
            }
        }
        return task
    }
}
