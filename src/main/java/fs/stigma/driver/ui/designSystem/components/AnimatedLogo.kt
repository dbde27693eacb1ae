/*
 * Draws the app's brand mark, a rounded-square icon above a two-colour wordmark, in both a static
 * form and an animated entrance form, plus a background image that fades in. Each animated
 * composable keeps a remembered flag that starts false and is set true in a LaunchedEffect after
 * the first composition. That change of target makes every animate*AsState run a tween from its
 * starting value. AnimatedLogo owns one flag and passes it down to the icon and both text pieces
 * so they start together, while AnimatedBackground keeps its own separate flag.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.innerShadow
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

/**
 * Static version: the 44dp icon, an 8dp gap, then one Text with two 24sp bold spans coloured with
 * the theme's primary and secondary colours.
 */
@Composable
fun Logo(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo icon
            LogoIcon()

            Spacer(modifier = Modifier.height(8.dp))

            // Logo text
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        style = SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        // The trailing space is the only gap between the words, because both spans
                        // are appended into the same string.
                        append("Stigma ")
                    }
                    withStyle(
                        style = SpanStyle(
                            color = MaterialTheme.colorScheme.secondary,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append("Driver")
                    }
                }
            )
        }
    }
}

@Composable
fun AnimatedLogo() {
    // Starting false means the first frame draws every child at its start value, and remember
    // keeps the flag across recompositions. LaunchedEffect(Unit) then runs once per entry into
    // composition, not on each recomposition.
    var startAnimation by remember { mutableStateOf(false) }

    // This effect runs once when the Composable enters the screen.
    LaunchedEffect(Unit) {
        startAnimation = true
    }

    Box(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The logo icon's visibility is tied to the animation trigger.
            AnimatedLogoIcon(startAnimation = startAnimation)

            // heightIn gives a minimum rather than a fixed height, so the gap between the icon and
            // the words is at least 8dp.
            Spacer(modifier = Modifier.heightIn(min = 8.dp))

            // The Row's width comes from the unshifted layout of both texts, because DriverText
            // moves only at placement. The pair therefore stays centred while " Driver" slides in.
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both text elements' animations are also tied to the same trigger.
                StigmaText(startAnimation = startAnimation)
                DriverText(startAnimation = startAnimation)
            }
        }
    }
}

@Composable
fun AnimatedBackground(modifier: Modifier = Modifier) {
    var startAnimation by remember { mutableStateOf(false) }

    // This flag is separate from AnimatedLogo's, so the background timing does not depend on the
    // logo being shown. Linear 0.1→1 over 2000ms gives alpha 0.55 at 1000ms.
    LaunchedEffect(Unit) {
        startAnimation = true
    }

    // 1. We use different start and end values for the alpha.
    // The animation goes from a visible faded state (0.1) to a fully visible state (1.0).
    val backgroundAlpha by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0.1f,
        animationSpec = tween(
            durationMillis = 2000,
            easing = LinearEasing
        ),
        label = "backgroundAlpha"
    )

    // 2. We apply the animated value to the composable.
    Image(
        painter = painterResource(id = R.drawable.stigma_driver_background),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier.alpha(backgroundAlpha) // Apply the animating alpha here
    )
}



/**
 * Same shape and shadows as AnimatedLogoIcon, but with no fade. clip comes before background so
 * the fill follows the 12dp corners.
 */
@Composable
private fun LogoIcon() {
    val shape = RoundedCornerShape(12.dp)

    // The three inner shadows are drawn in order on top of the fill: a soft light band offset
    // downward, a faint one offset right, and a brighter tint offset upward.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(shape)
            .background(MaterialTheme.colorScheme.primary)
            .innerShadow(
                shape = shape,
                shadow = Shadow(
                    radius = 10.dp,
                    color = Color(0xFFE8E8E8).copy(alpha = 0.40f),
                    offset = DpOffset(x = 0.dp, y = 1.28f.dp)
                )
            )
            .innerShadow(
                shape = shape,
                shadow = Shadow(
                    radius = 7.dp,
                    color = Color(0xFFE0E0E0).copy(alpha = 0.10f),
                    offset = DpOffset(x = 0.64f.dp, y = 0.dp)
                )
            )
            .innerShadow(
                shape = shape, // same shape
                shadow = Shadow(
                    radius = 6.dp,
                    color = Color(0xFFE8F2FF).copy(alpha = 0.60f),
                    offset = DpOffset(x = 0.dp, y = (-0.64f).dp) // negative = inner top
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The 0.9 scale is applied only in this static icon; the animated icon draws the image at
        // full size.
        Image(
            painter = painterResource(id = R.drawable.ic_logo),
            contentDescription = null,
            modifier = Modifier.scale(0.9f)
        )
    }
}

/**
 * Only the background fill fades, from 0.2 to 1 over 2000ms. The shadows and the logo image are
 * drawn at full strength from the first frame.
 */
@Composable
private fun AnimatedLogoIcon(startAnimation: Boolean) {
    // Animate the logo's opacity from slightly visible to fully visible.
    val logoAlpha by animateFloatAsState(
        targetValue = if (startAnimation) 1f else 0.2f,
        animationSpec = tween(
            durationMillis = 2000,
            easing = LinearEasing
        ),
        label = "logoAlpha"
    )

    val shape = RoundedCornerShape(12.dp)

    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(shape)
            .background(MaterialTheme.colorScheme.primary.copy(alpha = logoAlpha))
            .innerShadow(
                shape = shape,
                shadow = Shadow(
                    radius = 10.dp,
                    color = Color(0xFFE8E8E8).copy(alpha = 0.40f),
                    offset = DpOffset(x = 0.dp, y = 1.28f.dp)
                )
            )
            .innerShadow(
                shape = shape,
                shadow = Shadow(
                    radius = 7.dp,
                    color = Color(0xFFE0E0E0).copy(alpha = 0.10f),
                    offset = DpOffset(x = 0.64f.dp, y = 0.dp)
                )
            )
            .innerShadow(
                shape = shape,
                shadow = Shadow(
                    radius = 6.dp,
                    color = Color(0xFFE8F2FF).copy(alpha = 0.60f),
                    offset = DpOffset(x = 0.dp, y = (-0.64f).dp)
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // No scale modifier here, unlike LogoIcon, so the image fills more of the 44dp box.
        Image(
            painter = painterResource(id = R.drawable.ic_logo),
            contentDescription = null
        )
    }
}


@Composable
private fun StigmaText(startAnimation: Boolean) {


    val text = "Stigma"

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each letter gets its own alpha and scale animation, delayed index × 100ms. 'S' starts at
        // 0ms and the last 'a' (index 5) starts at 500ms, finishing at 1800ms. The text is
        // constant, so the number and order of these calls never change between recompositions,
        // which keeps each letter's state in its slot.
        text.forEachIndexed { index, char ->
            val alpha by animateFloatAsState(
                targetValue = if (startAnimation) 1f else 0f,
                animationSpec = tween(
                    durationMillis = 1300,
                    delayMillis = index * 100,
                    easing = EaseOut
                ), label = "alpha"
            )

            // EaseOutBack overshoots past 1 before settling, so each letter briefly grows slightly
            // larger than its final size on its way up from half size.
            val scale by animateFloatAsState(
                targetValue = if (startAnimation) 1f else 0.5f,
                animationSpec = tween(
                    durationMillis = 1300,
                    delayMillis = index * 100,
                    easing = EaseOutBack
                ), label = "scale"
            )

            Text(
                text = char.toString(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 40.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .alpha(alpha)
                    .graphicsLayer {
                        // The scale is read inside the graphicsLayer block, so changes only redraw
                        // the layer and do not re-measure. Scaling happens around the letter's
                        // centre and leaves the Row's layout unchanged.
                        scaleX = scale
                        scaleY = scale
                    }
            )
        }
    }
}

@Composable
private fun DriverText(startAnimation: Boolean) {
    val density = LocalDensity.current
    // 120dp is converted to whole pixels and negated, so the text starts to the left of its final
    // spot. For example, at density 2.0 this is -240px.
    val appearOffsetPx = -with(density) { 120.dp.roundToPx() }
    // The slide takes 1200ms while the fade takes 2000ms, so the text reaches its place while
    // still partly transparent.
    val offsetValue by animateIntOffsetAsState(
        targetValue = if (startAnimation) IntOffset(0, 0) else IntOffset(appearOffsetPx, 0),
        animationSpec = tween(durationMillis = 1200, easing = EaseInOutCubic),
        label = "offset"
    )

    val alpha by animateFloatAsState(
        targetValue = if (startAnimation) 1.0f else 0f,
        animationSpec = tween(durationMillis = 2000, easing = EaseOut),
        label = "alpha"
    )

    // The leading space provides the gap after "Stigma", since the Row adds no spacing of its own.
    Text(
        text = " Driver",
        color = MaterialTheme.colorScheme.secondary,
        fontSize = 40.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .alpha(alpha)
            .offset { offsetValue }
    )
}

/**
 * Wrapped in StigmaDriverTheme so that MaterialTheme's primary and secondary colours resolve as
 * they do in the app.
 */
@Preview()
@Composable
private fun PreviewLogo() {
    StigmaDriverTheme {
        Logo()
    }
}

@Preview()
@Composable
private fun PreviewAnimatedLogo() {
    StigmaDriverTheme {
        AnimatedLogo()
    }
}
