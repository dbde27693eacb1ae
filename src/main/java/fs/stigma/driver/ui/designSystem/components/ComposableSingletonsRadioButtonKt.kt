/*
 * A singleton holding one lambda that draws an unselected StigmaRadioButton with a fixed label, an
 * empty callback and a full-width modifier.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

public object ComposableSingletonsRadioButtonKt {
  internal val radioButtonSample: @Composable () -> Unit = {
    StigmaRadioButton("Открыть замок", false, {}, Modifier.fillMaxWidth())
  }
}
