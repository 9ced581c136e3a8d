/*
 * Skin model choices for an account; the offline server marks ALEX skins as slim.
 */
package com.prinetec.zalithlauncher.game.account.wardrobe

/** 皮肤模型 */
enum class SkinModelType {
    NONE, STEVE, ALEX
}
