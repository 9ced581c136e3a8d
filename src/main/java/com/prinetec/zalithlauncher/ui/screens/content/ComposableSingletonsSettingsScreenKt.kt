/*
 * Holds one composable lambda per settings tab, each drawing a CategoryIcon from either a Material
 * outlined icon or a drawable resource, paired with a string resource title. The lambdas are built
 * once, when the object is first accessed, and kept in private fields. The public getters return
 * those stored instances, so every caller receives the same lambda object instead of a new one on
 * each call.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.RocketLaunch
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.VideoSettings
import androidx.compose.material.icons.outlined.VideogameAsset
import androidx.compose.runtime.Composable

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.screens.content.elements.CategoryIcon

/**
 * Shared composable lambdas for the settings tab icons
 */
object `ComposableSingletons$SettingsScreenKt` {
  /**
   * Each tab field is declared as a var, but nothing in this object reassigns it; the fields are
   * only read by the getters below.
   */
  private var rendererTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.VideoSettings,
      title =  R.string.settings_tab_renderer,
    )
  }

  private var gameTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.RocketLaunch,
      title =  R.string.settings_tab_game,
    )
  }

  private var controlTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.VideogameAsset,
      title =  R.string.settings_tab_control,
    )
  }

  private var gamepadTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.SportsEsports,
      title =  R.string.settings_tab_gamepad,
    )
  }

  /**
   * The launcher and Java tabs use the resId overload of CategoryIcon, which takes a drawable
   * resource, rather than an ImageVector icon.
   */
  private var launcherTab: @Composable () -> Unit = {
    CategoryIcon(
      resId = R.drawable.ic_setting_launcher,
      title =  R.string.settings_tab_launcher,
    )
  }

  private var javaManageTab: @Composable () -> Unit = {
    CategoryIcon(
      resId = R.drawable.ic_java,
      title =  R.string.settings_tab_java_manage,
    )
  }

  /**
   * Uses the same VideogameAsset icon as controlTab, so only the title resource tells these two
   * tabs apart.
   */
  private var controlManageTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.VideogameAsset,
      title =  R.string.settings_tab_control_manage,
    )
  }

  private var infoAboutTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.Info,
      title =  R.string.settings_tab_info_about,
    )
  }

  /**
   * The getters are not in field order, so read each getter's body to see which tab it returns;
   * for example, this one returns javaManageTab.
   */
  fun `getLambda$_1211276906$ZalithLauncher_release`(): @Composable () -> Unit = javaManageTab

  fun `getLambda$_1543920044$ZalithLauncher_release`(): @Composable () -> Unit = infoAboutTab

  fun `getLambda$_545990630$ZalithLauncher_release`(): @Composable () -> Unit = gameTab

  fun `getLambda$_878633768$ZalithLauncher_release`(): @Composable () -> Unit = gamepadTab

  fun `getLambda$1102528311$ZalithLauncher_release`(): @Composable () -> Unit = launcherTab

  fun `getLambda$1435171449$ZalithLauncher_release`(): @Composable () -> Unit = controlTab

  fun `getLambda$1767814587$ZalithLauncher_release`(): @Composable () -> Unit = rendererTab

  fun `getLambda$769885173$ZalithLauncher_release`(): @Composable () -> Unit = controlManageTab
}
