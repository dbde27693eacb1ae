/*
 * The two brand colours the theme uses as its primary and outline roles.
 */
package fs.stigma.driver.ui.designSystem.theme

import androidx.compose.ui.graphics.Color

val Blue40 = Color(0xFF006BA8)
val Grey35 = Color(0xFF58595B)
