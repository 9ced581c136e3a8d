/*
 * Draws a draggable floating ball whose position belongs to the caller: the composable reads
 * `position` and reports every move through `onPositionChanged`, never storing the offset itself.
 * A full-size constraint box measures the available area, the ball's measured size bounds every
 * drag, and the first measurement places it horizontally centred at the top edge. One pointer loop
 * handles each gesture: movement past the touch slop becomes a drag, and a gesture that never
 * passes it counts as a click.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

@Composable
fun FloatingBall(
    position: Offset,
    onPositionChanged: (Offset) -> Unit,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    alpha: Float = 1f,
    color: Color = Color.Black.copy(alpha = 0.25f),
    contentColor: Color = Color.White.copy(alpha = 0.95f),
    shape: Shape = MaterialTheme.shapes.medium,
    content: @Composable () -> Unit
){
    // The caller's modifier goes on the Surface, not on this box, so only the ball is styled while
    // the fade applies to everything inside.
    BoxWithConstraints(
        modifier = Modifier
            .alpha(alpha)
            .fillMaxSize()
    ) {
        val viewConfiguration = LocalViewConfiguration.current
        // These are pixel bounds. Both drag clamping and the initial placement subtract the ball
        // size from them.
        val containerWidth = constraints.maxWidth
        val containerHeight = constraints.maxHeight

        // This holds zero until the first onSizeChanged call, and drag clamping reads it from
        // inside the gesture loop.
        var ballSize by remember { mutableStateOf(IntSize.Zero) }

        // The pointer-input coroutine restarts only when the container size or direction changes,
        // so it reads the latest position through this state rather than a captured value.
        val currentPosition = rememberUpdatedState(position)

        // This flag is saveable, so after state restoration the centring step is skipped and the
        // caller's restored position is kept.
        var isInitialized by rememberSaveable { mutableStateOf(false) }

        // 首帧设置默认位置（居中，顶贴）
        LaunchedEffect(Unit) {
            isInitialized = true
        }

        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

        Surface(
            modifier = modifier.onSizeChanged { size ->
                ballSize = size
                if (!isInitialized) {
                    // For a 1000 px container and a 200 px ball, x = (1000 − 200) / 2 = 400, which
                    // is already inside the range 0 to 800.
                    val x = ((containerWidth - ballSize.width) / 2f)
                        .coerceIn(0f, (containerWidth - ballSize.width).toFloat())
                    val y = 0f.coerceIn(0f, (containerHeight - ballSize.height).toFloat())
                    onPositionChanged(Offset(x, y))
                }
            }
                .offset { IntOffset(currentPosition.value.x.roundToInt(), currentPosition.value.y.roundToInt()) }
                .pointerInput(containerWidth, containerHeight, isRtl) {
                    awaitEachGesture {
                        // With requireUnconsumed = false, the ball still reacts to a touch that a
                        // child has already consumed.
                        val down = awaitFirstDown(requireUnconsumed = false)

                        val startPos = down.position
                        var isDragging = false

                        drag(down.id) { change ->
                            val dragAmount = change.positionChange()
                            val totalDrag = (change.position - startPos).getDistance()

                            // The slop is measured from the first down point, so a touch that
                            // wobbles 5 px against an 8 px slop still counts as a click. Once the
                            // slop is crossed, only later movement shifts the ball.
                            if (!isDragging && totalDrag > viewConfiguration.touchSlop) {
                                isDragging = true
                            }

                            if (isDragging) {
                                // Modifier.offset mirrors x in right-to-left layouts, so the
                                // screen delta is negated to keep the ball under the finger.
                                val dx = if (isRtl) -dragAmount.x else dragAmount.x
                                val dy = dragAmount.y

                                // Each step adds the delta to the latest hoisted position and
                                // clamps it, so the ball cannot leave the container.
                                val newX = (currentPosition.value.x + dx)
                                    .coerceIn(0f, (containerWidth - ballSize.width).toFloat())
                                val newY = (currentPosition.value.y + dy)
                                    .coerceIn(0f, (containerHeight - ballSize.height).toFloat())

                                onPositionChanged(Offset(newX, newY))
                            }

                            // Every change is consumed, even before the slop is reached, so
                            // pointer handlers beneath the ball do not receive these moves.
                            change.consume()
                        }

                        // This runs once drag returns after the pointer is released.
                        if (!isDragging) {
                            onClick()
                        }
                    }
                },
            shape = shape,
            color = color,
            contentColor = contentColor,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = null
        ) {
            content()
        }
    }
}
