/*
 * Queues modpack versions to import on an unlimited channel, and each request is delivered once to
 * a collector of importRequests. isImporting is a plain field, not Compose state, so changing it
 * triggers no recomposition.
 */
package com.prinetec.zalithlauncher.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * 整合包导入请求；MainActivity 收集并执行，同一时间只导入一个
 */
class ModpackImportViewModel : ViewModel() {
    private val requests = Channel<PlatformVersion>(Channel.UNLIMITED)
    val importRequests = requests.receiveAsFlow()

    /** 正在导入时为 true */
    var isImporting = false

    fun requestImport(version: PlatformVersion) {
        viewModelScope.launch { requests.send(version) }
    }
}
