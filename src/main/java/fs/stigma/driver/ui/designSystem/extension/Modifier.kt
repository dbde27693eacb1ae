/*
 * Adds shadow drawing to Compose modifiers. The two customInnerShadow overloads draw the content
 * first and then paint gradient bands over its edges, choosing the edges by the sign of each
 * offset. customShadow paints a blurred rounded rectangle behind the content. logoShadows stacks
 * two customShadow calls with fixed values.
 */
package fs.stigma.driver.ui.designSystem.extension

import android.graphics.BlurMaskFilter
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Only the sign of each offset matters. A non-zero axis adds one band that is blur pixels deep, a
 * zero offset draws nothing on that axis, and the two axes can combine into two bands.
 */
fun Modifier.customInnerShadow(
    offsetX: Float = 0f,           // логическое смещение
    offsetY: Float = 0f,
    blur: Float = 0f,
    color: Color
): Modifier = drawWithContent {
    // основной контент
    drawContent()

    // вниз  (offsetY > 0)
    if (offsetY > 0f) {
        // Top-edge band: full color at y 0, fading to transparent at y blur. For example, blur 20
        // shades rows 0 to 20, and the clamped gradient leaves the rest of the rectangle
        // transparent.
        drawRect(
            brush = Brush.verticalGradient(
                listOf(color.copy(), Color.Transparent),
                startY = 0f,
                endY = blur
            ),
            size = size
        )
    }

    // вверх (offsetY < 0)
    if (offsetY < 0f) {
        // Mirror of the top band, anchored at the bottom edge, from height minus blur to height.
        drawRect(
            brush = Brush.verticalGradient(
                listOf(Color.Transparent, color.copy()),
                startY = size.height - blur,
                endY = size.height
            ),
            size = size
        )
    }

    // вправо (offsetX > 0)
    if (offsetX > 0f) {
        drawRect(
            brush = Brush.horizontalGradient(
                listOf(color.copy(), Color.Transparent),
                startX = 0f,
                endX = blur
            ),
            size = size
        )
    }

    // влево (offsetX < 0)
    if (offsetX < 0f) {
        drawRect(
            brush = Brush.horizontalGradient(
                listOf(Color.Transparent, color.copy()),
                startX = size.width - blur,
                endX = size.width
            ),
            size = size
        )
    }
}

/**
 * Chooses edges the same way as the Float version, but its sizes are Dp and each one is halved
 * before it is converted to pixels.
 */
fun Modifier.customInnerShadow(
    offsetX: Dp = 0.0.dp,
    offsetY: Dp = 0.0.dp,
    blur: Dp = 0.0.dp,
    color: Color
): Modifier = drawWithContent {
    // Draws the content first, so the bands are painted on top of it.
    drawContent()

    // переводим логические px (dp) → реальные px экрана
    val ox = (offsetX / 2f).toPx()
    val oy = (offsetY / 2f).toPx()
    // For example, blur 16.dp at density 2 becomes 8.dp, so the band is 16 px deep.
    val blurPx = (blur / 2f).toPx()

    /* ---------- вниз ---------- */
    if (oy > 0f)
        drawRect(
            brush = Brush.verticalGradient(listOf(color, Color.Transparent),
                startY = 0f, endY = blurPx),
            size  = size
        )

    /* ---------- вверх ---------- */
    if (oy < 0f)
        drawRect(
            brush = Brush.verticalGradient(listOf(Color.Transparent, color),
                startY = size.height - blurPx, endY = size.height),
            size  = size
        )

    /* ---------- вправо ---------- */
    if (ox > 0f)
        drawRect(
            brush = Brush.horizontalGradient(listOf(color, Color.Transparent),
                startX = 0f, endX = blurPx),
            size  = size
        )

    /* ---------- влево ---------- */
    if (ox < 0f)
        drawRect(
            brush = Brush.horizontalGradient(listOf(Color.Transparent, color),
                startX = size.width - blurPx, endX = size.width),
            size  = size
        )
}

/**
 * Draws in drawBehind, so the shadow sits under the content. The drawBehind is attached to the
 * modifier argument, which is then appended to this chain with then.
 */
fun Modifier.customShadow(
    color: Color = Color.Black,
    borderRadius: Dp = 0.dp,
    blurRadius: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    spread: Dp = 0.dp,
    modifier: Modifier = Modifier
): Modifier = this.then(
    modifier.drawBehind {
        this.drawIntoCanvas {
            // A new Paint is created on each draw pass, so the mask filter and color are set from
            // scratch every time.
            val paint = Paint()
            val frameworkPaint = paint.asFrameworkPaint()
            val spreadPixel = spread.toPx()

            // Смещение тени за счет spread
            val leftPixel = (0f - spreadPixel) + offsetX.toPx()
            // For example, spread 4.dp and offsetY 2.dp at density 2 give top = -8 + 4 = -4 px,
            // which is above the node's top edge.
            val topPixel = (0f - spreadPixel) + offsetY.toPx()

            val rightPixel = this.size.width + spreadPixel
            val bottomPixel = this.size.height + spreadPixel

            // The blur mask filter is attached only for a non-zero radius. With a zero radius, the
            // rounded rectangle keeps hard edges.
            if (blurRadius != 0.dp) {
                frameworkPaint.maskFilter =
                    (BlurMaskFilter(blurRadius.toPx(), BlurMaskFilter.Blur.NORMAL))
            }

            frameworkPaint.color = color.toArgb()

            it.drawRoundRect(
                left = leftPixel,
                top = topPixel,
                right = rightPixel,
                bottom = bottomPixel,
                radiusX = borderRadius.toPx(),
                radiusY = borderRadius.toPx(),
                paint
            )
        }
    }
)

/**
 * Two shadows in the same blue, both with 12.dp corners: the first shifted down and the second
 * shifted right. The first is drawn before the second, so it lies beneath it.
 */
fun Modifier.logoShadows(): Modifier = this
    .customShadow(
        color = Color(0xFF28579D),
        offsetY = 1.41.dp,
        blurRadius = 16.87.dp,
        borderRadius = 12.dp
    )
    .customShadow(
        color = Color(0xFF28579D),
        offsetX = 0.7.dp,
        blurRadius = 11.24.dp,
        borderRadius = 12.dp
    )
