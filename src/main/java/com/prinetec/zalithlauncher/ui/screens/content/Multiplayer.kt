/*
 * Fetches the Terracotta node list on the IO dispatcher when the screen enters the composition.
 * While loading it shows a spinner; on failure it shows a single error line. Otherwise it shows
 * each node's URL and region in order.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.terracotta.TerracottaNode
import com.prinetec.zalithlauncher.terracotta.fetchTerracottaNodes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 联机：可用的节点及其地区 */
@Composable
fun MultiplayerScreen() {
    // Starts at null, meaning loading, and is set once to the wrapped Result. produceState has no
    // keys, so the fetch is not repeated on recomposition. runCatching turns a fetch failure into
    // a value instead of a crash.
    val nodes by produceState<Result<List<TerracottaNode>>?>(null) {
        value = runCatching { withContext(Dispatchers.IO) { fetchTerracottaNodes() } }
    }
    Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Copied to a local val so that smart casts work, which the delegated property does not
        // allow.
        val result = nodes
        when {
            result == null -> CircularProgressIndicator()
            result.isFailure -> Text(stringResource(R.string.terracotta_status_exception))
            else -> result.getOrThrow().forEach { node ->
                Column {
                    // A missing url shows empty text, and a missing region falls back to the
                    // generic unknown label.
                    Text(text = node.url.orEmpty(), style = MaterialTheme.typography.titleSmall)
                    Text(text = node.region ?: stringResource(R.string.generic_unknown), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
