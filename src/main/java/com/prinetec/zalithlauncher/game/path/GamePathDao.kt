package com.prinetec.zalithlauncher.game.path

import androidx.room.Dao

@Dao
interface GamePathDao
