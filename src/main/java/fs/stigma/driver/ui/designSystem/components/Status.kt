/*
 * Draws a compact status badge, a rounded card whose outline and label share one color, and a
 * themed preview of it.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

@Composable
fun Status(
    statusName: String,
    statusColor: Color,
    modifier: Modifier = Modifier,
    statusBackground: Color = MaterialTheme.colorScheme.surface
) {
    // The same shape goes to the border and to the Card, so the 1dp outline follows the 4dp
    // rounded corners instead of drawing a square frame around them.
    val shape = RoundedCornerShape(4.dp)
    Card(
        modifier = modifier.border(1.dp, statusColor, shape),
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = statusBackground),
    ) {
        // Fixed padding makes the badge 56dp wider and 12dp taller than its label, whatever the
        // text length.
        Box(
            modifier = Modifier.padding(horizontal = 28.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            // Only the weight is overridden; size and family still come from the theme's
            // bodyMedium.
            Text(
                text = statusName,
                color = statusColor,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewStatus() {
    // The theme wrapper lets the MaterialTheme lookups resolve; the transparent background leaves
    // just the magenta border and text visible.
    StigmaDriverTheme {
        Status(
            statusName = "En espera",
            statusColor = Color.Magenta,
            statusBackground = Color.Transparent
        )
    }
}
