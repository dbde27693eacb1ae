/*
 * Draws one full-width row holding an icon, an 8 dp gap and a text, all centred vertically. Behind
 * the row sits a horizontal gradient made from gradientColors and painted in an 8 dp rounded
 * shape. Padding of 12 dp at the sides and 8 dp at top and bottom keeps the content off the edges.
 * Text colour and style come from the caller, not from the theme.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * Dialog title: an icon and a text on a left-to-right gradient strip.
 */
@Composable
fun TextWithGradient(
    text: String,
    textColor: Color,
    textStyle: TextStyle,
    gradientColors: List<Color>,
    icon: Painter,
    modifier: Modifier = Modifier
) {
    // Modifier order matters here. background comes before padding, so the gradient covers the
    // padded area too; with padding first, the gradient would shrink to the content only.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Brush.horizontalGradient(gradientColors), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so accessibility services skip the icon and read only the
        // text.
        Image(painter = icon, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = text, color = textColor, style = textStyle)
    }
}
