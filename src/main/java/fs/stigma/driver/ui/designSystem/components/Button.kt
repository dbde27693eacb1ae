/*
 * Design-system button composables: pill, outlined, text, icon and text-with-icon buttons,
 * circular toggles, image-only close, login and back buttons, plus rows that arrange them for
 * dialogs and tutorial slides. None holds app state. Each takes an onClick lambda, and
 * FlashlightButton also takes an isOn flag, so the caller owns all state and recomposes with new
 * values. Default colours and typography come from the nearest MaterialTheme. DialogButtonRow
 * combines StigmaOutlinedButton and StigmaFilledButton, and TutorialTextButtonRow picks a
 * StigmaTextButton layout from the slide index. Private previews at the end render several of them
 * inside StigmaDriverTheme.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.innerShadow
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

/**
 * Primary action button with two light inner shadows and a white ripple. Used as the apply
 * action in [DialogButtonRow].
 */
@Composable
fun StigmaFilledButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    fontColor: Color = MaterialTheme.colorScheme.onPrimary,
    fontStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
) {
    // Remembered so the same source survives recomposition; the ripple follows presses through it,
    // and a fresh source on each recomposition would lose a press that is still in progress.
    val interactionSource = remember { MutableInteractionSource() }

    // Modifier order matters here. The fill and both inner shadows are drawn before clip.
    // clickable comes after clip, so the ripple stays inside the 32.dp pill. padding is last, so
    // the clickable area and ripple cover the padding as well as the text. The two light shadows
    // differ: one is offset 2.dp down with radius 12.dp, the other 1.dp right with radius 8.dp.
    // With TopStart alignment, text sits top-left if a caller forces the box wider than its
    // content.
    Box(
        modifier = modifier
            .background(containerColor, RoundedCornerShape(32.dp))
            .innerShadow(
                shape = RoundedCornerShape(32.dp),
                shadow = Shadow(
                    radius = 12.dp,
                    color = Color(0xFFE8E8E8).copy(alpha = 0.4f),
                    offset = DpOffset(0.dp, 2.dp)
                )
            )
            .innerShadow(
                shape = RoundedCornerShape(32.dp),
                shadow = Shadow(
                    radius = 8.dp,
                    color = Color(0xFFE8E8E8).copy(alpha = 0.4f),
                    offset = DpOffset(1.dp, 0.dp)
                )
            )
            .clip(RoundedCornerShape(32.dp))
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(
                    bounded = true,
                    color = Color.White.copy(alpha = 0.6f)
                ),
                onClick = onClick
            )
            .padding(contentPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // Colour is passed directly, so the text does not depend on the surrounding content
        // colour.
        Text(
            text = text,
            color = fontColor,
            style = fontStyle,
        )
    }

}

/**
 * Secondary action button (tertiary container fill, 1.dp primary container outline). Paired with
 * [StigmaFilledButton] in dialogs — outlined = dismiss, filled = apply.
 */
@Composable
fun StigmaOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.tertiaryContainer,
    fontColor: Color = MaterialTheme.colorScheme.onSurface,
    fontStyle: TextStyle = MaterialTheme.typography.bodyLarge,
    contentPadding: PaddingValues = PaddingValues(horizontal = 19.dp, vertical = 12.dp)
) {

    // ButtonDefaults.buttonColors supplies the colour set, and only containerColor is overridden.
    // Its content colour does not reach the label because Text sets fontColor itself. The 1.dp
    // primaryContainer border is fixed and cannot be changed by callers.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor
        ),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primaryContainer),
        contentPadding = contentPadding,
    ) {
        Text(
            text = text,
            color = fontColor,
            style = fontStyle,
        )
    }
}

/**
 * Plain text button.
 */
@Composable
fun StigmaTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    style: TextStyle = MaterialTheme.typography.bodyLarge
) {
    // TextButton supplies its own padding, ripple and click handling; only the label's colour and
    // style are customised.
    TextButton(
        onClick = onClick,
        modifier = modifier
    ) {
        Text(
            text = text,
            color = color,
            style = style
        )
    }
}

/**
 * Circular 44.dp icon button filled with the primary color and lit by two white inner shadows.
 */
@Composable
fun StigmaIconButton(icon: Painter, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // IconButton handles the click and its indication. The inner Box repeats the 44.dp size so the
    // circular fill covers the whole button. The two 14% white inner shadows are offset in
    // opposite directions, (-2, -4) with radius 4.dp and (2, 4) with radius 2.dp.
    IconButton(
        onClick = onClick,
        modifier = modifier.size(44.dp)
    ) {

        // clip comes before background so the primary fill is drawn as a circle rather than a
        // square.
        Box(
            Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(color = MaterialTheme.colorScheme.primary)
                .innerShadow(
                    shape = CircleShape,
                    shadow = Shadow(
                        radius = 4.dp,
                        color = Color.White.copy(alpha = 0.14f),
                        offset = DpOffset(x = (-2).dp, y = (-4).dp)
                    )
                )
                .innerShadow(
                    shape = CircleShape,
                    shadow = Shadow(
                        radius = 2.dp,
                        color = Color.White.copy(alpha = 0.14f),
                        offset = DpOffset(x = 2.dp, y = 4.dp)
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // No colorFilter is applied, so the painter keeps its own colours. A null
            // contentDescription gives screen readers no label for the icon.
            Image(painter = icon, contentDescription = null)
        }
    }
}

/**
 * Text button with a leading icon row so the icon color can be driven by [color].
 */
@Composable
fun StigmaTextWithIconButton(
    text: String,
    icon: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconModifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    style: TextStyle = MaterialTheme.typography.bodyLarge
) {
    TextButton(
        onClick = onClick,
        modifier = modifier
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tint makes the icon match the label colour. iconModifier comes before
            // size(16.dp) in the chain, so a size set in iconModifier is applied first and takes
            // precedence over the 16.dp default.
            Image(
                painter = icon,
                contentDescription = null,
                modifier = iconModifier.size(16.dp),
                colorFilter = ColorFilter.tint(color)
            )
            // Fixed 8.dp gap between icon and label.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = text,
                color = color,
                style = style,
            )
        }
    }
}

/**
 * Flashlight button — 44dp outlined circle with mode-dependent fill/stroke. When on, a gradient
 * is painted above the icon and the icon is lifted and enlarged. Stateless.
 */
@Composable
fun FlashlightButton(isOn: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // isOn switches both colours. When on, border and fill both use outline. When off, the border
    // is outlineVariant and the fill is surface. clip comes before clickable, so the pressed
    // indication is circular.
    Box(
        modifier
            .size(44.dp)
            .clip(CircleShape)
            .border(
                width = 1.6.dp,
                color = if (isOn) MaterialTheme.colorScheme.outline
                        else MaterialTheme.colorScheme.outlineVariant,
                shape = CircleShape
            )
            .background(
                color = if (isOn) MaterialTheme.colorScheme.outline
                        else MaterialTheme.colorScheme.surface
            )
            .clickable(
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The Column stacks the glow above the icon, so the icon's position depends on whether the
        // glow is present.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // When on, a 22x26.dp glow is added. The 150.dp corner radius is larger than half the
            // 22.dp width, so it is clamped and the shape becomes a capsule. offset(-13.dp) moves
            // the drawing up, but the Column still reserves the full 26.dp height. The gradient
            // end is in pixels, not dp, so how much of the ramp shows depends on density: at
            // density 3 the box is 78px tall and shows about 71% of the 110px ramp.
            if (isOn) {
                Box(
                    modifier = Modifier
                        .size(width = 22.dp, height = 26.dp)
                        .offset(y = (-13).dp)
                        .clip(RoundedCornerShape(150.dp))
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFFBDB692).copy(alpha = 0.40f),
                                    Color(0xFFD4C679).copy(alpha = 0.80f),
                                    Color(0xFFFBEA86)
                                ),
                                start = Offset(0f, 0f),
                                end = Offset(0f, 110f)
                            )
                        )
                )
            }
            // offset and scale change only where the icon is drawn, not its layout. When on, it
            // moves 14.dp up and is drawn 1.3 times larger around its centre, roughly overlapping
            // the glow.
            Icon(

                painter = painterResource(R.drawable.ic_flashlight),
                contentDescription = null,
                modifier = Modifier
                    .offset(y = (if (isOn) (-14).dp else 0.dp))
                    .scale(if (isOn) 1.3f else 1f),
                tint = if (isOn) MaterialTheme.colorScheme.surfaceVariant
                       else MaterialTheme.colorScheme.outline
            )
        }
    }
}

/**
 * Circular outlined button with a search icon.
 */
@Composable
fun ConnectButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Same circle, border and surface fill as FlashlightButton in its off state, with a fixed
    // search icon. onClick is the last parameter so callers can pass it as a trailing lambda.
    Box(
        modifier = modifier
            .size(44.dp)
            .clip(CircleShape)
            .border(
                width = 1.6.dp,
                color = MaterialTheme.colorScheme.outlineVariant,
                CircleShape
            )
            .background(
                color = MaterialTheme.colorScheme.surface,
            )
            .clickable(
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_search),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.outline
        )
    }
}

/**
 * Image-only login button pushed to the end edge. The Row fills the width, but only the image is
 * clickable, so taps on the empty part of the row do nothing.
 */
@Composable
fun LoginButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            modifier = Modifier.clickable(
                onClick = onClick
            ),
            painter = painterResource(R.drawable.ic_login),
            contentDescription = null,
        )
    }
}

/**
 * Same end-aligned layout as LoginButton but with the close drawable. Only the image reacts to
 * clicks.
 */
@Composable
fun CloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            modifier = Modifier.clickable(
                onClick = onClick
            ),
            painter = painterResource(R.drawable.ic_close),
            contentDescription = null
        )
    }
}

/**
 * Back arrow, rotated by 90 degrees and tinted with the secondary color.
 */
@Composable
fun BackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The 4.dp rounded clip comes before clickable, so the ripple is drawn with rounded corners
    // around the arrow.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .clickable(
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Rotation is applied only at draw time, so the Box measures the drawable in its unrotated
        // orientation.
        Image(
            painter = painterResource(R.drawable.ic_arrow),
            contentDescription = null,
            modifier = Modifier.rotate(90f),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.secondary)
        )
    }
}

/**
 * Standard dialog action row — outlined dismiss on the left, animated filled apply on the right.
 * [isApplyVisible] lets callers hide the apply action.
 */
@Composable
fun DialogButtonRow(
    dismissText: String,
    applyText: String,
    onDismiss: () -> Unit,
    onApply: () -> Unit,
    modifier: Modifier = Modifier,
    isApplyVisible: Boolean = true,
){
    // End arrangement keeps the dismiss button at the right edge when the apply button is hidden.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {

        StigmaOutlinedButton(
            text = dismissText,
            onClick = onDismiss
        )

        // This is the Row-scope AnimatedVisibility, whose default animation expands horizontally
        // and fades. The 16.dp start padding is inside the animated content, so the gap appears
        // and disappears with the button.
        AnimatedVisibility(isApplyVisible) {
            StigmaFilledButton(
                text = applyText,
                onClick = onApply,
                modifier = Modifier.padding(start = 16.dp)
            )
        }
    }
}

/**
 * Tutorial navigation row — shape differs by slide position:
 *  - Slide 0: single "Next" text button on the right.
 *  - Middle slides: Back on the left (muted), Next on the right.
 *  - Final slide: Back on the left (muted), "understand" apply on the right.
 * Stateless; this composable only renders.
 */
@Composable
fun TutorialTextButtonRow(
    currentIndex: Int,
    slideCount: Int,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onApply: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        // The branches are checked in order. Example with slideCount 5: index 0 shows only Next, 1
        // to 3 show Back and Next, and 4 shows Back and the understand action. Any index outside 0
        // to slideCount-1 also reaches the final branch. With slideCount 1, index 0 still matches
        // the first branch and shows Next. With slideCount 2, the middle range 1..0 is empty.
        when(currentIndex) {
            0 -> {
                // A single button; the Row's End arrangement places it at the right.
                StigmaTextButton(
                    text = stringResource(R.string.next),
                    onClick = onNext
                )
            }
            in 1 .. slideCount - 2 -> {
                // Middle slides
                StigmaTextButton(
                    text = stringResource(R.string.back),
                    onClick = onPrevious,
                    color = MaterialTheme.colorScheme.outline
                )
                // The weighted spacer takes all remaining width, pushing Back to the start and
                // Next to the end regardless of the End arrangement.
                Spacer(modifier = Modifier.weight(1f))
                StigmaTextButton(
                    text = stringResource(R.string.next),
                    onClick = onNext
                )
            }
            else -> {
                // Final slide
                StigmaTextButton(
                    text = stringResource(R.string.back),
                    onClick = onPrevious,
                    color = MaterialTheme.colorScheme.outline
                )
                // Same spacer as the middle branch, so the final layout keeps Back and the apply
                // action at opposite edges.
                Spacer(modifier = Modifier.weight(1f))
                StigmaTextButton(
                    text = stringResource(R.string.understand),
                    onClick = onApply,
                )
            }
        }
    }
}

@Preview
@Composable
private fun PreviewFlashlightButton() {
    StigmaDriverTheme {
        // Shows only the off state; the glow and lifted icon appear only with isOn set to true.
        FlashlightButton(
            isOn = false,
            onClick = {},
        )
    }
}

@Preview
@Composable
private fun PreviewFilledButton() {
    StigmaDriverTheme {
        // The outer padding sits outside the clickable pill, so it adds space without enlarging
        // the tap area.
        StigmaFilledButton(
            text = "Filled button",
            onClick = {},
            modifier = Modifier.padding(16.dp)
        )
    }
}

@Preview
@Composable
private fun PreviewOutlinedTextButton() {
    StigmaDriverTheme {
        StigmaOutlinedButton(
            text = "Outlined button",
            onClick = {},
            modifier = Modifier.padding(16.dp)
        )
    }

}

@Preview
@Composable
private fun PreviewTextButton() {
    StigmaDriverTheme {
        StigmaTextButton(
            text = "Text button",
            onClick = {},
            modifier = Modifier.padding(16.dp),
        )
    }
}

@Preview
@Composable
private fun PreviewStigmaIconButton() {
    StigmaDriverTheme {
        // Reuses the flashlight drawable as a sample icon. It is drawn untinted on the primary
        // circle.
        StigmaIconButton(
            icon = painterResource(R.drawable.ic_flashlight),
            onClick = {},
            modifier = Modifier.padding(16.dp)
        )
    }
}

@Preview
@Composable
private fun PreviewStigmaTextWithIconButton() {
    StigmaDriverTheme {
        StigmaTextWithIconButton(
            text = "Text with icon",
            icon = painterResource(R.drawable.ic_flashlight),
            onClick = {},
            modifier = Modifier.padding(16.dp)
        )
    }
}

@Preview
@Composable
private fun PreviewTutorialTextButtonRow() {
    StigmaDriverTheme {
        // Positional arguments are currentIndex 2, slideCount 5, then onNext, onPrevious and
        // onApply. Index 2 of 5 falls in the middle range, so the preview shows Back and Next.
        TutorialTextButtonRow(
            2, 5, {}, {}, {}, modifier = Modifier.fillMaxWidth()
        )
    }
}
