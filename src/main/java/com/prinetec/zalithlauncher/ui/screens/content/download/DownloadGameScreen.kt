/*
 * Hosts the game download flow: a nested NavDisplay shows either the version picker or the addon
 * screen for a chosen version, depending on the key's back stack. Installs are driven by a
 * GameInstallOperation state held in a GameDownloadViewModel. Starting an install can first pass
 * through notification-permission and mobile-data warnings, and each state has its own dialog.
 * Entering an install sends a keep-screen-on event, and ending or cancelling it sends
 * keep-screen-off. Install failures are mapped to localized messages by exception type.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.google.gson.JsonSyntaxException
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.download.game.optifine.CantFetchingOptiFineUrlException
import com.prinetec.zalithlauncher.game.download.jvm_server.JvmCrashException
import com.prinetec.zalithlauncher.game.version.download.DownloadFailedException
import com.prinetec.zalithlauncher.notification.NotificationManager
import com.prinetec.zalithlauncher.ui.components.NotificationCheck
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import com.prinetec.zalithlauncher.ui.components.fadeEdge
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.game.DownloadGameWithAddonScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.game.SelectGameVersionScreen
import com.prinetec.zalithlauncher.ui.screens.content.elements.TitleTaskFlowDialog
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.utils.logging.Logger
import com.prinetec.zalithlauncher.utils.network.isUsingMobileData
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.sendKeepScreen
import io.ktor.client.plugins.HttpRequestTimeoutException
import kotlinx.serialization.SerializationException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.channels.UnresolvedAddressException

/**
 * Scopes the view model by the nav key's string form, so any key with an equal toString() gets the
 * same GameDownloadViewModel, and it survives recomposition.
 */
@Composable
private fun rememberGameDownloadViewModel(
    key: NestedNavKey.DownloadGame
): GameDownloadViewModel {
    return viewModel(key = key.toString()) { GameDownloadViewModel() }
}

/**
 * Reports the visible sub-screen upward, composes the install dialogs, then the nested navigation.
 * Install state lives only in the view model, so both the dialogs and the addon screen read and
 * write the same operation.
 */
@Composable
fun DownloadGameScreen(
    key: NestedNavKey.DownloadGame,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadGameScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    eventViewModel: EventViewModel,
) {
    val viewModel = rememberGameDownloadViewModel(key)
    val context = LocalContext.current

    val backStack = key.backStack
    // Null when the back stack is empty.
    val stackTopKey = backStack.lastOrNull()

    // Re-runs whenever the top entry changes, including to null when the stack empties, so the
    // caller's current key tracks pushes and pops.
    LaunchedEffect(stackTopKey) {
        onCurrentKeyChange(stackTopKey)
    }

    // Composed on every pass regardless of the back stack. Its onInstall is what the warning
    // dialogs call once the user agrees, so it skips both checks done in startInstall.
    GameInstallOperation(
        operation = viewModel.installOperation,
        updateOperation = { viewModel.installOperation = it },
        installer = viewModel.installer,
        onInstall = { info ->
            viewModel.install(
                context = context,
                info = info,
                onInstallStart = { sendKeepScreen(eventViewModel, true) },
                onInstallEnd = { sendKeepScreen(eventViewModel, false) }
            )
        },
        onCancel = {
            viewModel.cancel()
            sendKeepScreen(eventViewModel, false)
        }
    )

    // NavDisplay is only built with a non-empty back stack; otherwise a blank full-size Box fills
    // the space.
    if (backStack.isNotEmpty()) {
        // The two decorators give each entry its own saved UI state and its own ViewModelStore.
        // Back presses pop through the shared onBack helper.
        NavDisplay(
            backStack = backStack,
            onBack = { onBack(backStack) },
            entryDecorators = listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator()
            ),
            modifier = Modifier.fillMaxSize(),
            transitionSpec = rememberTransitionSpec(),
            popTransitionSpec = rememberTransitionSpec(),
            entryProvider = entryProvider {
                // Picking a version pushes an Addons key carrying that version id, which the next
                // entry reads.
                entry<NormalNavKey.DownloadGame.SelectGameVersion> {
                    SelectGameVersionScreen(
                        mainScreenKey = mainScreenKey,
                        downloadScreenKey = downloadScreenKey,
                        downloadGameScreenKey = downloadGameScreenKey,
                        eventViewModel = eventViewModel,
                        navigateToAddons = { versionId ->
                            backStack.navigateTo(NormalNavKey.DownloadGame.Addons(versionId))
                        }
                    )
                }

                // This lambda's key is the Addons entry key and shadows the outer
                // DownloadGameScreen key inside this block.
                entry<NormalNavKey.DownloadGame.Addons> { key ->
                    val context = LocalContext.current
                    DownloadGameWithAddonScreen(
                        mainScreenKey = mainScreenKey,
                        downloadScreenKey = downloadScreenKey,
                        downloadGameScreenKey = downloadGameScreenKey,
                        key = key,
                        versionNameErrorCheck = viewModel.versionNameErrorCheck,
                        startInstall = { info ->
                            if (viewModel.installOperation is GameInstallOperation.None) {
                                // The guard above only lets a request through while the operation
                                // is None, so taps during a warning, install, error or success
                                // dialog are ignored. Checks run in order: notifications first,
                                // then mobile data. For example, with notifications enabled and no
                                // mobile data, install starts at once; with notifications off,
                                // only the notification warning is set, whatever the network.
                                if (!NotificationManager.checkNotificationEnabled(context)) {
                                    //未打开通知权限，先提示用户
                                    viewModel.installOperation = GameInstallOperation.WarningForNotification(info)
                                } else {
                                    //直接检查是否在使用移动数据网络
                                    if (context.isUsingMobileData()) {
                                        // Stores the info in the warning so the dialog's confirm
                                        // can install the same request without asking the addon
                                        // screen again.
                                        viewModel.installOperation = GameInstallOperation.WarningForMobileData(info)
                                    } else {
                                        viewModel.install(
                                            context = context,
                                            info = info,
                                            onInstallStart = { sendKeepScreen(eventViewModel, true) },
                                            onInstallEnd = { sendKeepScreen(eventViewModel, false) }
                                        )
                                    }
                                }
                            }
                        }
                    )
                }
            }
        )
    } else {
        //空占位
        Box(
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Shares its name with the sealed state type and renders at most one dialog for the current state.
 * None draws nothing. Every way out of a dialog goes back to None through updateOperation, which
 * the caller writes into the view model.
 */
@Composable
private fun GameInstallOperation(
    operation: GameInstallOperation,
    updateOperation: (GameInstallOperation) -> Unit = {},
    installer: GameInstaller?,
    onInstall: (GameDownloadInfo) -> Unit,
    onCancel: () -> Unit
) {
    when (operation) {
        is GameInstallOperation.None -> {}

        is GameInstallOperation.WarningForNotification -> {
            // The explanation text comes from a fixed resource; only the info carried by the state
            // varies.
            val warningMessage = stringResource(R.string.notification_data_jvm_service_message)
            // Both the download and ignore callbacks install the stored info directly. Cancelling
            // returns to None without installing.
            NotificationCheck(
                explanation = warningMessage,
                onDownloadClick = { onInstall(operation.info) },
                onIgnoreMobileData = { onInstall(operation.info) },
                onCancel = { updateOperation(GameInstallOperation.None) }
            )
        }

        is GameInstallOperation.WarningForMobileData -> {
            SimpleAlertDialog(
                title = stringResource(R.string.generic_warning),
                text = stringResource(R.string.download_install_warning_mobile_data),
                confirmText = stringResource(R.string.generic_anyway),
                onConfirm = { onInstall(operation.info) },
                onCancel = { updateOperation(GameInstallOperation.None) }
            )
        }

        is GameInstallOperation.Install -> {
            // Nothing is shown while the installer is null or its task list is empty. The
            // operation stays Install until a task dialog cancel or a state change made elsewhere.
            installer?.let {
                // Collecting with lifecycle awareness stops reading tasksFlow while the screen is
                // below STARTED and resumes after.
                val tasks by it.tasksFlow.collectAsStateWithLifecycle()
                if (tasks.isNotEmpty()) {
                    // Cancel first runs the caller's onCancel, which stops the view model and
                    // releases keep-screen, then clears the state so another install can start.
                    TitleTaskFlowDialog(
                        title = stringResource(R.string.download_game_install_title),
                        tasks = tasks,
                        onCancel = {
                            onCancel()
                            updateOperation(GameInstallOperation.None)
                        }
                    )
                }
            }
        }

        is GameInstallOperation.Error -> {
            val th = operation.th
            // Logs the full throwable; the dialog below shows only a short localized form.
            Logger.lError("Failed to download the game!", th)
            // The first matching branch wins, so the order of type checks decides the text. For
            // example, a SocketTimeoutException gives the timeout message, and an
            // UnknownHostException gives network-unreachable.
            val errorMessage = when {
                th is HttpRequestTimeoutException || th is SocketTimeoutException -> {
                    stringResource(R.string.error_timeout)
                }
                th is UnknownHostException || th is UnresolvedAddressException -> {
                    stringResource(R.string.error_network_unreachable)
                }
                th is ConnectException -> {
                    stringResource(R.string.error_connection_failed)
                }
                th is SerializationException || th is JsonSyntaxException -> {
                    stringResource(R.string.error_parse_failed)
                }
                th is CantFetchingOptiFineUrlException -> {
                    stringResource(R.string.download_install_error_cant_fetch_optifine_download_url)
                }
                th is JvmCrashException -> {
                    // The JVM exit code is formatted into the message, so the user sees which code
                    // the process ended with.
                    stringResource(R.string.download_install_error_jvm_crash, th.code)
                }
                th is DownloadFailedException -> {
                    // The failing URL goes on its own line under the generic download-failed text.
                    stringResource(R.string.download_install_error_download_failed) + "\n" + th.url
                }
                else -> {
                    // Falls back step by step: localizedMessage, then message, then the class's
                    // qualified name (null for anonymous or local classes), then a fixed English
                    // string, so the format argument is never null.
                    val msg = th.localizedMessage ?:
                    th.message ?:
                    th::class.qualifiedName ?:
                    "Unknown error"
                    stringResource(R.string.error_unknown, msg)
                }
            }

            // Both the confirm button and dismissing outside the dialog reset the state to None,
            // which clears the error and allows a new install.
            AlertDialog(
                onDismissRequest = { updateOperation(GameInstallOperation.None) },
                confirmButton = {
                    Button(
                        onClick = { updateOperation(GameInstallOperation.None) }
                    ) {
                        Text(stringResource(R.string.generic_confirm))
                    }
                },
                title = {
                    Text(stringResource(R.string.download_install_error_title))
                },
                text = {
                    val stateVertical = rememberScrollState()
                    Column(
                        modifier = Modifier
                            .fadeEdge(stateVertical)
                            .verticalScroll(stateVertical),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // The body scrolls with faded edges, so long messages such as ones with a
                        // URL stay readable. The fixed lead-in line comes before the mapped error
                        // text.
                        Text(text = stringResource(R.string.download_install_error_message))
                        Text(text = errorMessage)
                    }
                }
            )
        }

        is GameInstallOperation.Success -> {
            // No confirm text is given here; closing the dialog only resets the state to None.
            SimpleAlertDialog(
                title = stringResource(R.string.download_install_success_title),
                text = stringResource(R.string.download_install_success_message),
                onCancel = { updateOperation(GameInstallOperation.None) }
            )
        }
    }
}
