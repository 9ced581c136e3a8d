package com.prinetec.zalithlauncher.game.account.wardrobe

import com.prinetec.zalithlauncher.game.account.yggdrasil.PlayerProfile

/** 不使用披风 */
val EmptyCape = PlayerProfile.Cape(id = "", state = "INACTIVE", url = "", alias = null)
