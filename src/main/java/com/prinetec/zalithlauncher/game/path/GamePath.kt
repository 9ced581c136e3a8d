package com.prinetec.zalithlauncher.game.path

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 游戏目录
 */
@Entity(tableName = "gamePaths")
data class GamePath(
    @PrimaryKey val id: String,
    var title: String,
    val path: String
)
