/*
 * A singleton holding one lambda that shows StigmaSnackbar with a fixed message in the
 * SnackbarType.ERROR variant.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.runtime.Composable

public object ComposableSingletonsSnackbarKt {
  internal val errorSnackbarSample: @Composable () -> Unit = {
    StigmaSnackbar(
      "Грузоперевозка по данному транспортному средству отсутствует",
      SnackbarType.ERROR
    )
  }
}
