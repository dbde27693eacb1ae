/*
 * Draws a selectable row with a Material radio button and a text label inside a 4dp rounded box.
 * The box's background and its two shadow layers change with the selected flag. The component
 * keeps no state of its own. Taps on the row and taps on the circle both call onSelect, so the
 * caller must update selected for the look to change.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fs.stigma.driver.ui.designSystem.extension.customShadow
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

/**
 * The caller's modifier comes first in the chain, so its size and padding apply outside the clip,
 * background, border and shadows added here.
 */
@Composable
fun StigmaRadioButton(
    text: String,
    selected: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clip comes before the background so the fill takes the rounded 4dp corners and does not
    // show square ones.
    Row(
        modifier
            .clip(RoundedCornerShape(4.dp))
            .background(
                if (selected) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                },
            ).border(
                1.dp,
                MaterialTheme.colorScheme.secondaryContainer,
                RoundedCornerShape(4.dp),
            ).customShadow(
                color = if (!selected) Color.White.copy(alpha = 0.14f) else Color.Transparent,
                borderRadius = 4.dp,
                blurRadius = 8.dp,
                offsetY = (-4).dp,
                offsetX = (-2).dp,
            ).customShadow(
                color = if (!selected) Color.White.copy(alpha = 0.25f) else Color.Transparent,
                borderRadius = 4.dp,
                blurRadius = 4.dp,
                offsetY = 4.dp,
                offsetX = 2.dp,
            ).clickable { onSelect() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The circle has its own onClick, which calls the same onSelect, so a tap on it still
        // selects the row.
        RadioButton(
            selected = selected,
            onClick = { onSelect() },
            colors = RadioButtonDefaults.colors(
                selectedColor = MaterialTheme.colorScheme.primary,
                unselectedColor = MaterialTheme.colorScheme.secondary,
            ),
        )

        // The label uses onPrimaryContainer in both states, even over the surfaceVariant
        // background of an unselected row.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Preview
@Composable
private fun PreviewStigmaRadioButton() {
    StigmaDriverTheme {}
}
