/*
 * Compose screen for managing accounts. The left column shows one card per account from
 * AccountsManager, marking the current account. The right column holds an offline-account form and
 * the auth-server forms. Every operation that can fail goes through the local attempt helper.
 * attempt launches the operation on the screen's coroutine scope, clears the previous error and
 * shows any failure text at the top of the right column. Child composables receive attempt as a
 * function parameter, so all their failures land in that one place. Deleting an account first
 * needs confirmation in a dialog driven by the deleting state.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.compose.rememberLauncherForActivityResult
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.wardrobe.EmptyCape
import com.prinetec.zalithlauncher.game.account.wardrobe.SkinModelType
import com.prinetec.zalithlauncher.game.account.yggdrasil.PlayerProfile
import com.prinetec.zalithlauncher.ui.components.ChoiceChip
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleListDialog
import com.prinetec.zalithlauncher.ui.components.SimpleListItem
import com.prinetec.zalithlauncher.ui.screens.content.elements.`ComposableSingletons$AccountElementsKt` as Elements
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import kotlinx.coroutines.launch

/**
 * 账号管理：左侧为账号列表，右侧添加离线账号、认证服务器与在服务器上登录
 */
@Composable
fun AccountManageScreen() {
    // This scope is cancelled when the screen leaves the composition, so pending attempts stop
    // with it.
    val scope = rememberCoroutineScope()
    // The last failure message; null hides the error text.
    var error by remember { mutableStateOf<String?>(null) }
    // The account waiting for delete confirmation; a non-null value shows the dialog.
    var deleting by remember { mutableStateOf<Account?>(null) }
    // Resets the error before each run, so a later success clears a stale message. An exception
    // thrown by block becomes the displayed text instead of propagating.
    fun attempt(block: suspend () -> Unit) = scope.launch {
        error = null
        runCatching { block() }.onFailure { error = it.getMessageOrToString() }
    }

    Row(modifier = Modifier.fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // The left column takes 45% of the width and scrolls independently of the right column.
        Column(modifier = Modifier.fillMaxWidth(0.45f).fillMaxHeight().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // isCurrent is decided by equals against AccountsManager's current account, so exactly
            // the matching card's radio is selected.
            AccountsManager.accounts.value.forEach { account ->
                AccountItem(
                    account = account,
                    isCurrent = account == AccountsManager.currentAccount.value,
                    onSelect = { AccountsManager.setCurrent(account) },
                    onRefresh = { attempt { AccountsManager.refresh(account) } },
                    onDelete = { deleting = account },
                    onSkinModel = { attempt { AccountsManager.setSkinModel(account, it) } },
                    attempt = ::attempt
                )
            }
        }
        // The right column takes the remaining width through weight and has its own scroll state.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            error?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
            // The form only reports the entered name; creating the account and handling its
            // failure go through attempt.
            LocalAccountForm { name -> attempt { AccountsManager.addLocalAccount(name) } }
            AuthServerForms(::attempt)
        }
    }

    // Each button sets deleting to null before the delete starts, so the dialog closes at once and
    // a failed delete shows up in the error text.
    deleting?.let { account ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text(stringResource(R.string.account_delete_title)) },
            text = { Text(stringResource(R.string.account_delete_message, account.username)) },
            confirmButton = { Button(onClick = { deleting = null; attempt { AccountsManager.delete(account) } }, content = Elements.deleteConfirmText) },
            dismissButton = { FilledTonalButton(onClick = { deleting = null }, content = Elements.deleteCancelText) }
        )
    }
}

/**
 * One account card: a selection radio, the name and type, refresh and delete buttons, skin-model
 * chips, and a cape or skin action depending on the account kind. Long-running actions are passed
 * to the caller's attempt, so their errors appear in the screen's shared error text.
 */
@Composable
private fun AccountItem(
    account: Account,
    isCurrent: Boolean,
    onSelect: () -> Unit,
    onRefresh: () -> Unit,
    onDelete: () -> Unit,
    onSkinModel: (SkinModelType) -> Unit,
    attempt: (suspend () -> Unit) -> Unit
) {
    // null hides the cape dialog. Keying remember on account discards a fetched list when the card
    // shows a different account.
    var capes by remember(account) { mutableStateOf<List<PlayerProfile.Cape>?>(null) }
    val context = LocalContext.current
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the coroutine that attempt starts.
    val invalidSkin = stringResource(R.string.account_change_skin_invalid)
    // GetContent returns null when the user cancels, and a null uri does nothing.
    val pickSkin = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) attempt {
            // Reads the whole file on the IO dispatcher. If openInputStream returns null, !!
            // throws, and attempt reports that exception.
            val png = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
            // error() throws an IllegalStateException carrying the invalid-skin text, so a
            // rejected file shows that localized message.
            if (!AccountsManager.saveSkin(account, png)) error(invalidSkin)
        }
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = isCurrent, onClick = onSelect)
                Column(modifier = Modifier.weight(1f)) {
                    MarqueeText(text = account.username, style = MaterialTheme.typography.titleSmall)
                    // Local accounts show a localized type label; other accounts show the raw type
                    // string, or empty text when it is null.
                    MarqueeText(
                        text = if (account.accountType == AccountsManager.TYPE_LOCAL) stringResource(R.string.account_type_local) else account.accountType.orEmpty(),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The refresh button, like the cape button below, appears only when otherBaseUrl
                // is set.
                if (account.otherBaseUrl != null) IconButton(onClick = onRefresh, content = Elements.refreshIcon)
                IconButton(onClick = onDelete, content = Elements.deleteIcon)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Steve counts as selected for any model other than ALEX, so exactly one chip is
                // selected even if the model has some other value.
                ChoiceChip(account.skinModelType != SkinModelType.ALEX, { onSkinModel(SkinModelType.STEVE) }, stringResource(R.string.account_change_skin_model_steve))
                ChoiceChip(account.skinModelType == SkinModelType.ALEX, { onSkinModel(SkinModelType.ALEX) }, stringResource(R.string.account_change_skin_model_alex))
                // Storing the fetched list in capes is what opens the dialog below.
                if (account.otherBaseUrl != null) TextButton(onClick = { attempt { capes = AccountsManager.fetchCapes(account) } }) {
                    Elements.changeCapeText()
                }
                // Only local accounts get the skin picker, and it asks for PNG files through the
                // MIME filter.
                if (account.accountType == AccountsManager.TYPE_LOCAL) TextButton(onClick = { pickSkin.launch("image/png") }) {
                    Elements.changeSkinText()
                }
            }
            // The dialog stays open until dismissed. Applying a cape replaces capes with the list
            // applyCape returns, so the marked entry refreshes in place.
            capes?.let { list ->
                val noCape = stringResource(R.string.account_change_cape_apply_reset)
                // EmptyCape is put first as the no-cape choice and is marked current only when no
                // cape has state ACTIVE. For example, with A inactive and B ACTIVE only B is
                // marked, and with none active only the no-cape entry is.
                SimpleListDialog(
                    title = stringResource(R.string.account_change_cape),
                    items = listOf(EmptyCape) + list,
                    itemTextProvider = { cape -> if (cape == EmptyCape) noCape else cape.alias ?: cape.id },
                    isCurrent = { cape -> if (cape == EmptyCape) list.none { it.state == "ACTIVE" } else cape.state == "ACTIVE" },
                    onItemSelected = { cape -> attempt { capes = AccountsManager.applyCape(account, cape) } },
                    onDismissRequest = { capes = null },
                    itemLayout = Elements.capeItem
                )
            }
        }
    }
}

/** 离线账号：名称检查，显示由名称得出的 UUID，可复制 */
@Composable
private fun LocalAccountForm(onCreate: (String) -> Unit) {
    // Needed to reach the clipboard service.
    val context = LocalContext.current
    var name by remember { mutableStateOf("") }
    // Recomputed from the current text on every recomposition.
    val valid = AccountsManager.isLocalNameValid(name)
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Error styling and the hint appear only for non-empty invalid input. An empty field
            // is not flagged, although the create button stays disabled.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = Elements.usernameLabel,
                isError = name.isNotEmpty() && !valid,
                supportingText = if (name.isNotEmpty() && !valid) { { Text(stringResource(R.string.account_supporting_username_invalid_title)) } } else null,
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The UUID row, copy button and tips are shown only for a valid name.
            if (valid) {
                // Recomputed from the name on each recomposition, so it follows the text as the
                // user types.
                val uuid = AccountsManager.offlineUUID(name)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Elements.localUuidText()
                    Text(text = ": $uuid", modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelSmall)
                    // Copies the UUID as plain text under the clip label "UUID".
                    IconButton(onClick = {
                        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("UUID", uuid))
                    }, content = Elements.copyUuidIcon)
                }
                Elements.localUuidTips()
            }
            // The name is cleared right after being handed to onCreate, before the asynchronous
            // creation ends, so the field resets even if creation later fails.
            Button(onClick = { onCreate(name); name = "" }, enabled = valid) { Text(stringResource(R.string.account_local_create_account)) }
        }
    }
}

/** 添加认证服务器，并在选定的服务器上登录；服务器提供多个角色时选择一个 */
@Composable
private fun AuthServerForms(attempt: (suspend () -> Unit) -> Unit) {
    // Local form state for the server URL, the selected server, the credentials and a login
    // waiting for a role choice.
    var url by remember { mutableStateOf("") }
    // Selection is stored by position in servers. Deleting a server above the selected one shifts
    // which server the index points to, and an index past the end hides the login fields through
    // getOrNull.
    var serverIndex by remember { mutableStateOf(0) }
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // A non-null value shows the role list for that login.
    var pending by remember { mutableStateOf<AccountsManager.PendingLogin?>(null) }
    // Read during composition; the radio rows and the login target both come from this list.
    val servers = AccountsManager.authServers.value
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedTextField(
                value = url, onValueChange = { url = it }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.account_label_server_url)) }
            )
            // url is cleared only after addAuthServer returns, so a failed add keeps the typed
            // address.
            Button(onClick = { attempt { AccountsManager.addAuthServer(url); url = "" } }, enabled = url.isNotBlank()) {
                Text(stringResource(R.string.account_add_new_server_button))
            }
            servers.forEachIndexed { index, server ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = index == serverIndex, onClick = { serverIndex = index })
                    MarqueeText(text = server.serverName, modifier = Modifier.weight(1f))
                    IconButton(onClick = { attempt { AccountsManager.deleteAuthServer(server) } }, content = Elements.deleteServerIcon)
                }
            }
            // The credential fields appear only when serverIndex points at an existing server;
            // with no servers nothing is shown.
            servers.getOrNull(serverIndex)?.let { server ->
                OutlinedTextField(value = login, onValueChange = { login = it }, label = Elements.emailLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(
                    value = password, onValueChange = { password = it }, label = Elements.passwordLabel, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth()
                )
                // pending and the password are set only if login returns; a thrown error skips
                // both, and the login text is kept either way. The button needs a non-blank login
                // and a non-empty password.
                Button(onClick = { attempt { pending = AccountsManager.login(server, login, password); password = "" } }, enabled = login.isNotBlank() && password.isNotEmpty()) {
                    Text(stringResource(R.string.account_login))
                }
            }
            // Each profile of the pending login is listed as a plain item; tapping one finishes
            // the login with that profile.
            pending?.let { choice ->
                Text(stringResource(R.string.account_other_login_select_role), style = MaterialTheme.typography.titleSmall)
                choice.profiles.forEach { profile ->
                    SimpleListItem(Modifier.fillMaxWidth(), false, profile.name) {
                        // pending is cleared before chooseProfile runs, so the list disappears at
                        // once. If choosing then fails, the user has to log in again to see the
                        // roles.
                        pending = null
                        attempt { AccountsManager.chooseProfile(choice, profile) }
                    }
                }
            }
        }
    }
}
