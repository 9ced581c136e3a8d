/*
 * Renders an editable control layout and draws snap guide lines on top of it. The editor collects
 * layers and styles from the layout's flows and picks which layers to draw. A custom Layout then
 * emits every text box and normal button of those layers, passes each measured size to its widget
 * and places it where getWidgetPosition puts it for that size and the screen size. Each widget is
 * drawn as an edit-mode TextButton that gets a provider of the other widgets to snap against.
 * Guide lines it reports through onDraw are stored per widget, drawn in red over the whole area
 * and removed again through onCancel.
 */
package com.prinetec.layer_controller

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prinetec.layer_controller.layout.TextButton
import com.prinetec.layer_controller.observable.ObservableButtonStyle
import com.prinetec.layer_controller.observable.ObservableControlLayer
import com.prinetec.layer_controller.observable.ObservableControlLayout
import com.prinetec.layer_controller.observable.ObservableNormalData
import com.prinetec.layer_controller.observable.ObservableTextData
import com.prinetec.layer_controller.observable.ObservableWidget
import com.prinetec.layer_controller.utils.getWidgetPosition
import com.prinetec.layer_controller.utils.snap.GuideLine
import com.prinetec.layer_controller.utils.snap.LineDirection
import com.prinetec.layer_controller.utils.snap.SnapMode

/**
 * 操作布局编辑器
 * @param layout 控制布局
 * @param onButtonTap 点击布局某个按钮后发出回调
 * @param enableSnap 控制按键时是否启用边距对齐
 * @param snapInAllLayers 是否在所有的控制层级边距都启用对齐，否则只在当前这个控制层级启用
 * @param snapMode 控制按键时边距对齐模式
 * @param focusedLayer 获取一些焦点，使编辑器只绘制所传入的层级（不会过滤隐藏的layer）
 * @param isDark 是否启用深色模式
 * @param localSnapRange 局部边距对齐范围
 * @param snapThresholdValue 边距对齐的阈值
 * */
@Composable
fun ControlEditorLayer(
    layout: ObservableControlLayout,
    onButtonTap: (data: ObservableWidget, layer: ObservableControlLayer) -> Unit,
    enableSnap: Boolean,
    snapInAllLayers: Boolean,
    snapMode: SnapMode,
    focusedLayer: ObservableControlLayer? = null,
    isDark: Boolean = isSystemInDarkTheme(),
    localSnapRange: Dp = 20.dp,
    snapThresholdValue: Dp = 4.dp
) {
    // Forcing left-to-right makes the editor and its widgets lay out the same way whatever the
    // device's locale direction is.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Both are read as lifecycle-aware state, so a new value from either flow recomposes the
        // editor.
        val layers by layout.layers.collectAsStateWithLifecycle()
        val styles by layout.styles.collectAsStateWithLifecycle()
        /** [guidelineMap]：集合各个按钮显示的辅助线 */
        val guidelineMap = remember {
            // Keyed by widget, so each widget holds at most one list of lines: a new onDraw
            // replaces its earlier list and onCancel drops it. Being snapshot state, any change
            // redraws the Canvas that reads it.
            mutableStateMapOf<ObservableWidget, List<GuideLine>>()
        }
        //绘制的最后一层放置在布局顶部
        val renderingLayers =
            if (focusedLayer == null) {
                // Later children draw over earlier ones, so reversing puts the first listed layer
                // on top. For example, layers [A, B, C] with B hidden become [C, A], and A is
                // drawn last, above C.
                layers.filter { !it.editorHide }.reversed() //不渲染被隐藏的控制层
            } else {
                // The focused layer is drawn even when its editorHide flag is set.
                listOf(focusedLayer) //指定聚焦控制层，只绘制这一个
            }

        // The constraints of this box give the screen size. The renderer is emitted before the
        // Canvas so guide lines are drawn above the widgets.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            ControlWidgetRenderer(
                scope = this,
                isDark = isDark,
                renderingLayers = renderingLayers,
                styles = styles,
                enableSnap = enableSnap,
                snapInAllLayers = snapInAllLayers,
                snapMode = snapMode,
                localSnapRange = localSnapRange,
                snapThresholdValue = snapThresholdValue,
                onButtonTap = onButtonTap,
                onDraw = { data, lines -> guidelineMap[data] = lines },
                onCancel = { data -> guidelineMap.remove(data) }
            )

            Canvas(modifier = Modifier.fillMaxSize()) {
                //绘制辅助线
                guidelineMap.values.forEach { lines ->
                    lines.forEach { line ->
                        drawLine(
                            scope = this,
                            guideline = line
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a line across the full draw area at the guide line's pixel coordinate. For example, a
 * Vertical line at 120f on a 1080 by 2400 canvas runs from (120, 0) to (120, 2400).
 */
private fun drawLine(
    scope: DrawScope,
    guideline: GuideLine,
    color: Color = Color(0xFFFF5252),
    strokeWidth: Float = 2f
) {
    when (guideline.direction) {
        LineDirection.Vertical -> scope.drawLine(
            color = color,
            start = Offset(x = guideline.coordinate, y = 0f),
            end = Offset(x = guideline.coordinate, y = scope.size.height),
            strokeWidth = strokeWidth
        )

        LineDirection.Horizontal -> scope.drawLine(
            color = color,
            start = Offset(x = 0f, y = guideline.coordinate),
            end = Offset(x = scope.size.width, y = guideline.coordinate),
            strokeWidth = strokeWidth
        )
    }
}

@Composable
private fun ControlWidgetRenderer(
    scope: BoxWithConstraintsScope,
    isDark: Boolean,
    renderingLayers: List<ObservableControlLayer>,
    styles: List<ObservableButtonStyle>,
    enableSnap: Boolean,
    snapInAllLayers: Boolean,
    snapMode: SnapMode,
    localSnapRange: Dp,
    snapThresholdValue: Dp,
    onButtonTap: (ObservableWidget, ObservableControlLayer) -> Unit,
    onDraw: (ObservableWidget, List<GuideLine>) -> Unit,
    onCancel: (ObservableWidget) -> Unit
) {
    // Converts the box's maximum size to whole pixels, recomputed only when that size changes. For
    // example, 400.dp at density 2.75 gives 1100 px.
    val density = LocalDensity.current
    val screenSize = remember(scope.maxWidth, scope.maxHeight) {
        with(density) {
            IntSize(
                width = scope.maxWidth.roundToPx(),
                height = scope.maxHeight.roundToPx()
            )
        }
    }
    /** [widgetsMap]：集合被渲染的按键，用于为边距对齐提供状态 */
    val widgetsMap = remember {
        // Keyed by layer. Each value holds that layer's normal buttons followed by its text boxes.
        mutableStateMapOf<ObservableControlLayer, List<ObservableWidget>>()
    }
    // The same State object is kept across recompositions, so remembered providers keyed on it
    // stay in place and still read the latest flag.
    val snapInAllLayersState = rememberUpdatedState(snapInAllLayers)
    // Rebuilt only when the rendered layers or the screen size change. Widget lists are read from
    // the flows' current values at measure time, not from composition state.
    val policy = remember(renderingLayers, screenSize) {
        MeasurePolicy { measurables, constraints ->
            val placeables = measurables.map { it.measure(constraints) }
            // Children are matched to widgets by position. This works only because content emits,
            // per layer, text boxes first and then normal buttons, the same order used here. The
            // index check skips widgets without a matching child, for example when a flow has
            // changed but content has not yet recomposed.
            var placeableIndex = 0

            renderingLayers.forEach { layer ->
                val allWidgets = layer.textBoxes.value + layer.normalButtons.value

                allWidgets.forEach { widget ->
                    if (placeableIndex < placeables.size) {
                        val placeable = placeables[placeableIndex++]
                        val size = IntSize(placeable.width, placeable.height)

                        // Each widget is given its measured size before the placement pass runs.
                        widget.setInternalRenderSize(size)
                    }
                }
            }

            // The layout fills the incoming maximum size. The index is reset so placement walks
            // children in the same order as measurement did.
            layout(constraints.maxWidth, constraints.maxHeight) {
                placeableIndex = 0

                renderingLayers.forEach { layer ->
                    val allWidgets = layer.textBoxes.value + layer.normalButtons.value

                    allWidgets.forEach { widget ->
                        if (placeableIndex < placeables.size) {
                            val placeable = placeables[placeableIndex++]
                            val actualSize = IntSize(placeable.width, placeable.height)
                            // The position depends on the widget, its measured size and the screen
                            // size. toInt truncates toward zero, so 12.9 becomes 12.
                            val pos = getWidgetPosition(
                                widget = widget,
                                renderSize = actualSize,
                                screenSize = screenSize
                            )

                            // place is not mirrored by layout direction, so the coordinates are
                            // used exactly as computed.
                            placeable.place(pos.x.toInt(), pos.y.toInt())
                        }
                    }
                }
            }
        }
    }

    // Widgets of layers that are no longer drawn (hidden, unfocused or deleted) are no snap targets
    widgetsMap.keys.retainAll(renderingLayers.toSet())
    // Each child is measured with the parent's own constraints in the policy above.
    Layout(
        content = {
            renderingLayers.forEach { layer ->
                val normalButtons by layer.normalButtons.collectAsStateWithLifecycle()
                val textBoxes by layer.textBoxes.collectAsStateWithLifecycle()
                // Refreshed on every composition of this layer, so snap candidates follow the
                // current button and text box lists.
                widgetsMap[layer] = normalButtons + textBoxes

                // Text boxes are emitted first to match the policy's order, and they are always
                // drawn unpressed.
                textBoxes.forEach { widget ->
                    RenderWidget(
                        styles = styles,
                        screenSize = screenSize,
                        isDark = isDark,
                        enableSnap = enableSnap,
                        snapMode = snapMode,
                        localSnapRange = localSnapRange,
                        snapInAllLayers = snapInAllLayersState,
                        snapThresholdValue = snapThresholdValue,
                        onDraw = onDraw,
                        onCancel = onCancel,
                        onButtonTap = onButtonTap,
                        widgetsMap = widgetsMap,

                        widget = widget,
                        layer = layer,
                        isPressed = false
                    )
                }
                // Normal buttons follow the text boxes and pass through their own pressed flag.
                normalButtons.forEach { widget ->
                    RenderWidget(
                        styles = styles,
                        screenSize = screenSize,
                        isDark = isDark,
                        enableSnap = enableSnap,
                        snapMode = snapMode,
                        localSnapRange = localSnapRange,
                        snapInAllLayers = snapInAllLayersState,
                        snapThresholdValue = snapThresholdValue,
                        onDraw = onDraw,
                        onCancel = onCancel,
                        onButtonTap = onButtonTap,
                        widgetsMap = widgetsMap,

                        widget = widget,
                        layer = layer,
                        isPressed = widget.isPressed
                    )
                }
            }
        },
        measurePolicy = policy
    )
}

@Composable
private fun RenderWidget(
    styles: List<ObservableButtonStyle>,
    screenSize: IntSize,
    isDark: Boolean,
    enableSnap: Boolean,
    snapMode: SnapMode,
    localSnapRange: Dp,
    snapInAllLayers: State<Boolean>,
    snapThresholdValue: Dp,
    onDraw: (ObservableWidget, List<GuideLine>) -> Unit,
    onCancel: (ObservableWidget) -> Unit,
    onButtonTap: (ObservableWidget, ObservableControlLayer) -> Unit,
    widgetsMap: SnapshotStateMap<ObservableControlLayer, List<ObservableWidget>>,

    widget: ObservableWidget,
    layer: ObservableControlLayer,
    isPressed: Boolean
) {
    // The provider is only called later, so it reads widgetsMap as it is at call time. When the
    // flag is false, only this widget's own layer is kept, and the widget itself is always
    // excluded. For example, with L1 holding a and b and L2 holding c, widget a gets b alone, or b
    // and c when the flag is true.
    val widgetsProvider = remember(snapInAllLayers, layer, widget) {
        { widgetsMap.filter { entry ->
            snapInAllLayers.value || entry.key == layer
        }
            .values
            .flatten()
            .filter { it != widget } //从辅助对齐列表中过滤掉自己
        }
    }

    // Keeping one lambda instance while the keys are unchanged avoids passing TextButton a new
    // callback on each recomposition.
    val onButtonClicked = remember(onButtonTap, widget, layer) {
        { onButtonTap(widget, layer) }
    }

    // editMode is fixed to true, and snapping, guide line callbacks and taps are all routed
    // through this button.
    TextButton(
        editMode = true,
        data = widget,
        styles = styles,
        screenSize = screenSize,
        isDark = isDark,
        enableSnap = enableSnap,
        snapMode = snapMode,
        localSnapRange = localSnapRange,
        widgetsProvider = widgetsProvider,
        snapThresholdValue = snapThresholdValue,
        onDraw = onDraw,
        onCancel = onCancel,
        isPressed = isPressed,
        onButtonClicked = onButtonClicked
    )
}
