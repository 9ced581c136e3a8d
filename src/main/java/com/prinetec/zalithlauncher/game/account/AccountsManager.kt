package com.prinetec.zalithlauncher.game.account

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * 管理账号与当前账号
 */
object AccountsManager {
    private val _currentAccount = mutableStateOf<Account?>(null)
    val currentAccount: State<Account?> = _currentAccount
}
