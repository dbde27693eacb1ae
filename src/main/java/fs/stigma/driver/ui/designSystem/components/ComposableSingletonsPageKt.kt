/*
 * A singleton holding one composable lambda that shows NotFoundPage with an empty callback.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.runtime.Composable

public object ComposableSingletonsPageKt {
  internal val notFoundPageSample: @Composable () -> Unit = {
    NotFoundPage({})
  }
}
