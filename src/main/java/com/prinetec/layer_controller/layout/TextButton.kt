/*
 * Draws one layout widget as a rounded box in its style's colors, with the text aligned inside it,
 * and chooses its input handling by mode. Outside edit mode it only reports press and release
 * through onPressChange, when that callback is given. In edit mode a tap calls onButtonClicked and
 * a drag moves the widget. At drag start the widget's per-mille position is turned into pixels
 * once; each drag delta is then added, optionally snapped against other widgets, and written back
 * as per-mille through setWidgetPosition, and the guide lines go to onDraw. onCancel runs when the
 * drag ends or is cancelled.
 */
package com.prinetec.layer_controller.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.prinetec.layer_controller.data.StyleData
import com.prinetec.layer_controller.data.TextAlignment
import com.prinetec.layer_controller.observable.ObservableButtonStyle
import com.prinetec.layer_controller.observable.ObservableWidget
import com.prinetec.layer_controller.utils.getWidgetPosition
import com.prinetec.layer_controller.utils.setWidgetPosition
import com.prinetec.layer_controller.utils.snap.GuideLine
import com.prinetec.layer_controller.utils.snap.SnapMode
import com.prinetec.layer_controller.utils.snap.snapPosition

/** 没有指定样式的控件使用的颜色 */
private val defaultStyle = StyleData("", "")

/** 绘制一个控件；编辑模式下可点击与拖动，游戏中按下与松开时调用 [onPressChange] */
@Composable
fun TextButton(
    editMode: Boolean,
    data: ObservableWidget,
    styles: List<ObservableButtonStyle>,
    screenSize: IntSize,
    isDark: Boolean,
    enableSnap: Boolean,
    snapMode: SnapMode,
    localSnapRange: Dp,
    widgetsProvider: () -> List<ObservableWidget>,
    snapThresholdValue: Dp,
    onDraw: (ObservableWidget, List<GuideLine>) -> Unit,
    onCancel: (ObservableWidget) -> Unit,
    isPressed: Boolean,
    onButtonClicked: () -> Unit,
    onPressChange: ((Boolean) -> Unit)? = null
) {
    // The style is looked up by uuid. A null styleId, or one that matches no style, gives null,
    // and the default colors and radius are then used.
    val style = styles.firstOrNull { it.uuid == data.styleId }
    // Picks the dark or light color set of the style that was found. Without a style it uses
    // defaultStyle, which carries the StyleData default colors.
    val colors = style?.colors(isDark) ?: if (isDark) defaultStyle.dark else defaultStyle.light
    val radius = style?.radius ?: defaultStyle.radius
    val density = LocalDensity.current
    // A pointerInput block restarts only when its keys change. The latest snap settings and
    // callbacks are therefore read through these updated states, not through the values captured
    // when the gesture block started.
    val snap by rememberUpdatedState(Triple(enableSnap, snapMode, widgetsProvider))
    val onClick by rememberUpdatedState(onButtonClicked)
    val onPress by rememberUpdatedState(onPressChange)
    Box(
        modifier = Modifier
            .size(data.width.dp, data.height.dp)
            .background(Color(if (isPressed) colors.pressedBackground else colors.background), RoundedCornerShape(radius.dp))
            .then(
                if (!editMode) {
                    // Without a press callback no pointer handler is attached in play mode. With
                    // one, it reports true on press and false once the pointer is released or the
                    // press is cancelled.
                    if (onPressChange == null) Modifier
                    else Modifier.pointerInput(data) { detectTapGestures(onPress = { onPress?.invoke(true); tryAwaitRelease(); onPress?.invoke(false) }) }
                } else Modifier
                    .pointerInput(data) { detectTapGestures { onClick() } }
                    .pointerInput(data, screenSize) {
                        // Holds the unsnapped pixel position of the top-left corner for the whole
                        // drag. Snapping changes only what is written to the widget, so further
                        // movement can pull the widget out of a snap.
                        var position = Offset.Zero
                        detectDragGestures(
                            onDragStart = { position = getWidgetPosition(data, data.renderSize, screenSize) },
                            onDragEnd = { onCancel(data) },
                            onDragCancel = { onCancel(data) }
                        ) { change, amount ->
                            change.consume()
                            position += amount
                            val (enabled, mode, provider) = snap
                            // When snapping is on, the dp range and threshold are turned into
                            // pixels with the current density. Otherwise the raw position is used
                            // and no guide lines are produced.
                            val (snapped, lines) = if (enabled) {
                                with(density) { snapPosition(position, data.renderSize, screenSize, provider(), mode, localSnapRange.toPx(), snapThresholdValue.toPx()) }
                            } else {
                                position to emptyList()
                            }
                            // Stored as per-mille of the movable range and clamped to 0..1000, so
                            // dragging past a screen edge leaves the widget at that edge.
                            setWidgetPosition(data, snapped, screenSize)
                            // onDraw gets the lines for this move; the list is empty when nothing
                            // snapped.
                            onDraw(data, lines)
                        }
                    }
            )
            .padding(4.dp),
        contentAlignment = when (data.textAlignment) {
            // The box alignment places the text block at the start, center or end, vertically
            // centered. textAlign below aligns the lines within that block.
            TextAlignment.Left -> Alignment.CenterStart
            TextAlignment.Center -> Alignment.Center
            TextAlignment.Right -> Alignment.CenterEnd
        }
    ) {
        // The padding comes after the background in the modifier chain, so the colored shape fills
        // the full size while the text sits 4 dp inside it.
        Text(
            text = data.text.translate(),
            color = Color(colors.content),
            textAlign = when (data.textAlignment) {
                TextAlignment.Left -> TextAlign.Start
                TextAlignment.Center -> TextAlign.Center
                TextAlignment.Right -> TextAlign.End
            }
        )
    }
}
