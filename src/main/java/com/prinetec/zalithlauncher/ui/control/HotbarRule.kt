/*
 * Two ways to compute the hotbar's touch area, each with a string resource for its display name.
 */
package com.prinetec.zalithlauncher.ui.control

import androidx.annotation.StringRes
import com.prinetec.zalithlauncher.R

/** 快捷栏判定区域的计算方式 */
enum class HotbarRule(@StringRes val nameRes: Int) {
    Auto(R.string.game_menu_option_hotbar_rule_auto),
    Custom(R.string.game_menu_option_hotbar_rule_custom)
}
