/*
 * A suspend block, run in any coroutine scope, that switches the activity's keep-screen setting
 * off.
 */
package com.prinetec.zalithlauncher.ui.activities

import kotlinx.coroutines.CoroutineScope

internal class KeepScreenOffLambda(
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.keepScreen(false)
    }
}
