/*
 * Sets up the app's Material 3 theme. StigmaDriverTheme wraps its content in one fixed light
 * colour scheme and a typography that sets four text styles. The components read these through
 * MaterialTheme, for example bodyLarge in the text field and the error dialogs, and outlineVariant
 * and primary in the field's borders.
 */
package fs.stigma.driver.ui.designSystem.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Colour roles not listed here keep the lightColorScheme defaults. No dark scheme is defined, so
 * the app looks the same when the system is in dark mode.
 */
private val StigmaColorScheme = lightColorScheme(
    primary = Blue40,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F2FF),
    onPrimaryContainer = Color(0xFF28579D),
    secondary = Color(0xFF28579D),
    secondaryContainer = Color(0xFFF2F7FA),
    tertiary = Color(0xFF219B26),
    tertiaryContainer = Color.White,
    background = Color.White,
    onBackground = Color(0xFF1C1B1F),
    surface = Color(0xFFF2F7FA),
    onSurface = Color(0xFF1C1B1F),
    surfaceVariant = Color(0xFFFBEA86),
    outline = Grey35,
    outlineVariant = Color(0xFFE0E0E0),
    error = Color(0xFFB3261E)
)

/**
 * Only titleLarge, titleMedium, bodyLarge and bodyMedium are set; every other style, such as
 * labelLarge, keeps the Material default.
 */
private val StigmaTypography = Typography(
    titleLarge = TextStyle(fontSize = 22.sp, lineHeight = 28.sp, fontWeight = FontWeight.Medium),
    titleMedium = TextStyle(fontSize = 16.sp, lineHeight = 24.sp, fontWeight = FontWeight.Medium),
    bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
)

@Composable
fun StigmaDriverTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = StigmaColorScheme,
        typography = StigmaTypography,
        content = content
    )
}
