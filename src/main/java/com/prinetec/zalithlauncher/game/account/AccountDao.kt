package com.prinetec.zalithlauncher.game.account

import androidx.room.Dao

@Dao
interface AccountDao
