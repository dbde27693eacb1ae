/*
 * Defines the ripple for filled buttons: white, visible only while pressed at 0.6 alpha, with the
 * dragged, focused and hovered states fully transparent.
 */
package fs.stigma.driver.ui.designSystem.effect

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RippleConfiguration
import androidx.compose.ui.graphics.Color

@OptIn(ExperimentalMaterial3Api::class)
val FilledButtonRippleConfiguration = RippleConfiguration(
    rippleAlpha = RippleAlpha(
        draggedAlpha = 0f,
        focusedAlpha = 0f,
        hoveredAlpha = 0f,
        pressedAlpha = 0.6f
    ),
    color = Color.White
)
