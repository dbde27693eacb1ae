/*
 * A singleton holding one lambda that draws Status with a fixed label, tinted by the theme's
 * secondary color.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

public object ComposableSingletonsStatusKt {
  internal val statusSample: @Composable () -> Unit = {
    Status("Архив", MaterialTheme.colorScheme.secondary)
  }
}
