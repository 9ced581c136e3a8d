/*
 * Builds a menu from an account avatar, a version row and a launch button, laid out by a
 * constraint layout assembled by hand from Measurer2 and a reused ConstraintLayoutScope. RightMenu
 * creates the shared state. Each composition of the content class then declares constraints in the
 * scope and, after composition, snapshots them. The first snapshot is written straight into start
 * and end, and later ones pass through a conflated channel whose collector updates end. The
 * measure policy waits until end is set, then measures with Measurer2 and hands placement to
 * RightMenuConstraintLayoutPlacement.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.core.widgets.Optimizer
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.account.AccountsManager
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.content.elements.AccountAvatar
import com.prinetec.zalithlauncher.viewmodel.LaunchGameViewModel

import kotlinx.coroutines.channels.Channel

/**
 * RightMenuContent 中 ConstraintLayout 的内容
 */
private class RightMenuConstraintLayoutContent(
    private val contentTracker: MutableState<Unit?>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val toAccountManageScreen: () -> Unit,
    private val launchButton: @Composable (
        modifier: Modifier,
        onClick: () -> Unit,
        icon: @Composable () -> Unit
    ) -> Unit,
    private val launchGameViewModel: LaunchGameViewModel,
    private val accountDelegate: State<Account?>,
    private val toVersionManageScreen: () -> Unit,
    private val isRefreshingDelegate: State<Boolean>,
    private val versionDelegate: State<Version?>,
    private val toVersionSettingsScreen: () -> Unit,
) {
    /**
     * Runs as the Layout content on every composition, so the steps below repeat each time. The
     * order matters: the refs are recreated, the constraints are declared, and then the snapshot
     * is taken in SideEffect.
     */
    @Composable
    operator fun invoke() {
        // Because the tracker uses neverEqualPolicy, writing Unit again still counts as a change,
        // and the measure policy reads it, so every recomposition of this content invalidates
        // measurement.
        contentTracker.value = Unit
        // Only the first invocation moves the source from Unknown to Content; later calls leave
        // whatever value is there.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears what the previous composition recorded in the shared scope before refs and
        // constraints are declared again.
        scope.reset()
        val (account, version, launch) = scope.createRefs()
        AccountAvatar(
            modifier = with(scope) {
                Modifier.constrainAs(account) {
                    top.linkTo(parent.top)
                    // The avatar sits 32.dp above the launch button, so its vertical position
                    // depends on the button's and never on the version row.
                    bottom.linkTo(launch.top, margin = 32.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
            },
            account = accountDelegate.value,
            onClick = toAccountManageScreen
        )
        Row(
            modifier = with(scope) {
                Modifier
                    .constrainAs(version) {
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(launch.top)
                    }
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            VersionManagerLayout(
                isRefreshing = isRefreshingDelegate.value,
                version = versionDelegate.value,
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp),
                toVersionManageScreen = toVersionManageScreen
            )
            // The settings icon appears only when a version exists, no refresh is running and that
            // version reports itself valid. In any other case the row holds just the version
            // layout.
            if (versionDelegate.value != null &&
                !isRefreshingDelegate.value &&
                versionDelegate.value!!.isValid()) {
                IconButton(
                    modifier = Modifier.padding(end = 8.dp),
                    onClick = toVersionSettingsScreen,
                    content = {
                        Icon(Icons.Outlined.Settings, null)
                    }
                )
            }
        }
        launchButton(
            with(scope) {
                Modifier
                    .fillMaxWidth()
                    .constrainAs(launch) {
                        bottom.linkTo(parent.bottom, margin = 8.dp)
                    }
            }
                .padding(PaddingValues(horizontal = 12.dp)),
            {
                // Reads the current version at click time, not the value captured during
                // composition.
                launchGameViewModel.tryLaunch(
                    version = VersionsManager.currentVersion.value
                )
            },
            {
                Icon(imageVector = Icons.Default.RocketLaunch, contentDescription = null)
            }
        )

        // Keyed on scope and channel, so the same lambda is reused across recompositions while
        // those two objects stay the same.
        val updateConstrainSet: () -> Unit = remember(
            scope,
            channel
        ) {
            {
                // Clones the container so that later changes to the scope do not alter the
                // snapshot already handed over.
                val set = RawConstraintSet(scope.containerObject.clone())
                // On the first run both are null, so the set goes straight into start and end and
                // the measure gate opens without waiting for the collector. On every later run
                // both are non-null and the set goes through the channel.
                if (start.value != null && end.value != null) {
                    channel.trySend(set)
                } else {
                    start.value = set
                    end.value = start.value
                }
            }
        }
        // Runs after each successful composition, so the snapshot reflects the constraints
        // declared in this pass.
        SideEffect(updateConstrainSet)
    }
}

/** 启动按钮：图标与文字 */
private val LaunchButton: @Composable (Modifier, () -> Unit, @Composable () -> Unit) -> Unit = { modifier, onClick, icon ->
    Button(onClick = onClick, modifier = modifier) {
        icon()
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(R.string.main_launch_game))
    }
}

/**
 * 启动器主页右侧的菜单：账号头像、当前版本与启动按钮。
 * 每次组合记录一份约束快照，经 channel 送达后布局才开始测量。
 */
@Composable
internal fun RightMenu(
    modifier: Modifier = Modifier,
    launchGameViewModel: LaunchGameViewModel,
    toAccountManageScreen: () -> Unit,
    toVersionManageScreen: () -> Unit,
    toVersionSettingsScreen: () -> Unit
) {
    val density = LocalDensity.current
    // Density changes give a new measurer, and that in turn rebuilds measurePolicy because it is
    // keyed on measurer.
    val measurer = remember(density) { Measurer2(density) }
    val scope = remember { ConstraintLayoutScope() }
    val contentTracker = remember { mutableStateOf<Unit?>(Unit, neverEqualPolicy()) }
    val compositionSource = remember { Ref<CompositionSource>().apply { value = CompositionSource.Unknown } }
    // Conflated capacity keeps only the newest snapshot, so trySend never has to wait and older
    // unread sets are dropped.
    val channel = remember { Channel<RawConstraintSet>(Channel.CONFLATED) }
    val start = remember { mutableStateOf<RawConstraintSet?>(null) }
    val end = remember { mutableStateOf<RawConstraintSet?>(null) }
    // Each received set is written to end. The measure policy reads end, so each write triggers a
    // fresh measure.
    LaunchedEffect(channel) {
        for (constraintSet in channel) end.value = constraintSet
    }
    // Built anew on each RightMenu composition. It receives State objects rather than their
    // values, so the account, version and refresh flags are read inside invoke.
    val content = RightMenuConstraintLayoutContent(
        contentTracker = contentTracker,
        compositionSource = compositionSource,
        scope = scope,
        channel = channel,
        start = start,
        end = end,
        toAccountManageScreen = toAccountManageScreen,
        launchButton = LaunchButton,
        launchGameViewModel = launchGameViewModel,
        accountDelegate = AccountsManager.currentAccount,
        toVersionManageScreen = toVersionManageScreen,
        isRefreshingDelegate = VersionsManager.isRefreshing,
        versionDelegate = VersionsManager.currentVersion,
        toVersionSettingsScreen = toVersionSettingsScreen
    )
    // Wraps the same scope that the content fills, so measuring uses whatever constraints the
    // latest composition declared there.
    val constraintSet = remember(scope) { ConstraintSetForInlineDsl(scope) }
    val measurePolicy = remember(measurer, constraintSet) {
        MeasurePolicy { measurables, constraints ->
            contentTracker.value
            // 首次组合记录下约束之前不布局
            end.value ?: return@MeasurePolicy layout(constraints.minWidth, constraints.minHeight) {}
            // performMeasure fills this map, and the placement step reads it back for the same
            // measurables.
            val placeableMap = mutableMapOf<Measurable, Placeable>()
            val size = measurer.performMeasure(
                constraints, layoutDirection, constraintSet, measurables, placeableMap, Optimizer.OPTIMIZATION_STANDARD
            )
            // Reports the size Measurer2 computed and defers positioning to the placement object.
            layout(size.width, size.height, placementBlock = RightMenuConstraintLayoutPlacement(measurer, measurables, placeableMap))
        }
    }
    Layout(content = { content() }, modifier = modifier, measurePolicy = measurePolicy)
}
