/*
 * Holds reusable Compose lambdas for the control editor's menu and layer UI: icons, a title,
 * spacers, and rows of snap settings. The snap rows read their current value from a state in
 * AllSettings and write user changes back through that setting's save, so the setting is the
 * single source the UI shows. Lambdas typed with a receiver scope (BoxScope, LazyItemScope,
 * RowScope) can only be invoked inside that kind of container. Those with a Boolean parameter pick
 * between two icon variants.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.CenterFocusStrong
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.layer_controller.utils.snap.SnapMode
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.MenuListLayout
import com.prinetec.zalithlauncher.ui.components.MenuSwitchButton

/**
 * Shared composable lambdas used by ControlEditorElements.
 */
object `ComposableSingletons$ControlEditorElementsKt` {
    /**
     * Settings gear at 28 dp inside a padded Row; animateContentSize lets the row animate if its
     * content size changes.
     */
    internal val menuIcon: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .padding(2.dp)
                .animateContentSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description, so accessibility services get no label from it.
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
            )
        }
    }

    /**
     * Menu header text; it is a BoxScope extension, so it must be placed inside a Box.
     */
    internal val menuTitle: @Composable BoxScope.() -> Unit = {
        Text(
            text = stringResource(R.string.control_editor_menu_title),
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Help icon labelled with the generic tip string for accessibility.
     */
    internal val tipIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.HelpOutline,
            contentDescription = stringResource(R.string.generic_tip),
        )
    }

    /**
     * An 8 dp gap meant as the first item of a lazy list.
     */
    internal val menuTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * An 8 dp gap meant as the last item of a lazy list.
     */
    internal val menuBottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Toggle for widget snapping: shows the value of editorEnableWidgetSnap.state and saves each
     * new Boolean the switch reports.
     */
    internal val widgetSnapSwitch: @Composable LazyItemScope.() -> Unit = {
        MenuSwitchButton(
            Modifier.fillMaxWidth(),
            stringResource(R.string.control_editor_menu_widget_snap),
            AllSettings.editorEnableWidgetSnap.state,
            { AllSettings.editorEnableWidgetSnap.save(it) },
        )
    }

    /**
     * Same pattern as the snap switch, bound to editorSnapInAllLayers.
     */
    internal val snapInAllLayersSwitch: @Composable LazyItemScope.() -> Unit = {
        MenuSwitchButton(
            Modifier.fillMaxWidth(),
            stringResource(R.string.control_editor_menu_widget_snap_all_layers),
            AllSettings.editorSnapInAllLayers.state,
            { AllSettings.editorSnapInAllLayers.save(it) },
        )
    }

    /**
     * Offers every SnapMode entry as a choice, shows the stored mode, saves the picked one, and
     * labels each entry with the last lambda.
     */
    internal val snapModeList: @Composable LazyItemScope.() -> Unit = {
        MenuListLayout(
            Modifier.fillMaxWidth(),
            stringResource(R.string.control_editor_menu_widget_snap_mode),
            SnapMode.entries,
            AllSettings.editorWidgetSnapMode.state,
            { AllSettings.editorWidgetSnapMode.save(it) },
            { mode ->
                when (mode) {
                    // The when is used as a value with no else branch, so these two branches must
                    // cover every SnapMode entry; adding an entry means adding a label here.
                    SnapMode.FullScreen -> stringResource(R.string.control_editor_menu_widget_snap_mode_fullscreen)
                    SnapMode.Local -> stringResource(R.string.control_editor_menu_widget_snap_mode_local)
                }
            },
        )
    }

    /**
     * An 8 dp gap after the snap settings block.
     */
    internal val snapSettingsSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * A filled focus icon when isFocus is true, an outlined one when false, with no accessibility
     * label.
     */
    internal val focusIcon: @Composable (Boolean) -> Unit = { isFocus ->
        Icon(
            imageVector = if (isFocus) Icons.Filled.CenterFocusStrong else Icons.Outlined.CenterFocusStrong,
            contentDescription = null,
        )
    }

    /**
     * Scrolling text for the create-layer action, placed inside a Row.
     */
    internal val createLayerText: @Composable RowScope.() -> Unit = {
        MarqueeText(text = stringResource(R.string.control_editor_layers_create))
    }

    /**
     * isHide true shows the crossed-out eye and false the open eye, so the icon reflects the
     * hidden state and not the action a tap would take.
     */
    internal val visibilityIcon: @Composable (Boolean) -> Unit = { isHide ->
        Icon(
            imageVector = if (isHide) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = null,
        )
    }

    /**
     * Three-dot icon for opening layer attributes, labelled for accessibility.
     */
    internal val layerAttributesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreHoriz,
            contentDescription = stringResource(R.string.control_editor_layers_attribute),
        )
    }
}
