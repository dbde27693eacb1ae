/*
 * Maps each snackbar kind to a drawable icon and a fixed border and container color, so a snackbar
 * can be styled from its type alone.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.ui.graphics.Color
import fs.stigma.driver.R

/**
 * All colors are fixed ARGB literals with full alpha, so they do not follow the theme's color
 * scheme.
 */
enum class SnackbarType(val iconId: Int, val borderColor: Color, val containerColor: Color) {
    SUCCESS(
        iconId = R.drawable.ic_snack_success,
        borderColor = Color(0xFF219B26),
        containerColor = Color(0xFFE9F5EA)
    ),
    ERROR(
        iconId = R.drawable.ic_snack_error,
        borderColor = Color(0xFFB3261E),
        containerColor = Color(0xFFF9DEDC)
    ),
    INFO(
        iconId = R.drawable.ic_snack_info,
        borderColor = Color(0xFF006BA8),
        containerColor = Color(0xFFF2F7FA)
    )
}
