/*
 * Holds one shadow's x and y offsets, blur, spread, color and corner radius. Every size defaults
 * to zero and the color defaults to black.
 */
package fs.stigma.driver.ui.designSystem.extension

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class FigmaShadow(
    val offsetX: Dp = 0.0.dp,
    val offsetY: Dp = 0.0.dp,
    val blur   : Dp = 0.0.dp,
    val spread : Dp = 0.0.dp,
    val color  : Color = Color.Black,
    val cornerRadius : Dp = 0.0.dp,
)
