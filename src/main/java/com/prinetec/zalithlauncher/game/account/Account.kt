package com.prinetec.zalithlauncher.game.account

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.prinetec.zalithlauncher.game.account.wardrobe.SkinModelType

/**
 * 账号
 */
@Entity(tableName = "accounts")
data class Account(
    @PrimaryKey val uniqueUUID: String,
    var accessToken: String = "0",
    var clientToken: String = "0",
    var username: String = "Steve",
    var profileId: String = "",
    var refreshToken: String = "0",
    var xUid: String? = null,
    var otherBaseUrl: String? = null,
    var otherAccount: String? = null,
    var otherPassword: String? = null,
    var accountType: String? = null,
    var skinModelType: SkinModelType = SkinModelType.NONE
)
