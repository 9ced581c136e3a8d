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
  private val rendererTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.VideoSettings,
      title =  R.string.settings_tab_renderer,
    )
  }

  private val gameTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.RocketLaunch,
      title =  R.string.settings_tab_game,
    )
  }

  private val controlTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.VideogameAsset,
      title =  R.string.settings_tab_control,
    )
  }

  private val gamepadTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.SportsEsports,
      title =  R.string.settings_tab_gamepad,
    )
  }

  /**
   * The launcher and Java tabs use the resId overload of CategoryIcon, which takes a drawable
   * resource, rather than an ImageVector icon.
   */
  private val launcherTab: @Composable () -> Unit = {
    CategoryIcon(
      resId = R.drawable.ic_setting_launcher,
      title =  R.string.settings_tab_launcher,
    )
  }

  private val javaManageTab: @Composable () -> Unit = {
    CategoryIcon(
      resId = R.drawable.ic_java,
      title =  R.string.settings_tab_java_manage,
    )
  }

  /**
   * Uses the same VideogameAsset icon as controlTab, so only the title resource tells these two
   * tabs apart.
   */
  private val controlManageTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.VideogameAsset,
      title =  R.string.settings_tab_control_manage,
    )
  }

  private val infoAboutTab: @Composable () -> Unit = {
    CategoryIcon(
      icon = Icons.Outlined.Info,
      title =  R.string.settings_tab_info_about,
    )
  }

  fun getJavaManageTab(): @Composable () -> Unit = javaManageTab

  fun getInfoAboutTab(): @Composable () -> Unit = infoAboutTab

  fun getGameTab(): @Composable () -> Unit = gameTab

  fun getGamepadTab(): @Composable () -> Unit = gamepadTab

  fun getLauncherTab(): @Composable () -> Unit = launcherTab

  fun getControlTab(): @Composable () -> Unit = controlTab

  fun getRendererTab(): @Composable () -> Unit = rendererTab

  fun getControlManageTab(): @Composable () -> Unit = controlManageTab
}
