/*
 * A singleton holding an empty composable and a lambda that shows StigmaOutlinedTextField with an
 * empty value, a no-op change callback and error text.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.runtime.Composable

public object ComposableSingletonsTextFieldKt {
  internal val emptyContent: @Composable () -> Unit = {}

  internal val textFieldWithErrorSample: @Composable () -> Unit = {
    StigmaOutlinedTextField(
      "Номер ТС",
      "",
      {},
      errorText = "Поле не заполнено"
    )
  }
}
