/*
 * Stores a composable that renders the invalid-server-data dialog for the MAC type, with an empty
 * callback.
 */
package fs.stigma.driver.ui.dialogs.error

import androidx.compose.runtime.Composable

object ComposableSingletonsInvalidServerDataDialogKt {
  internal val previewContent: @Composable () -> Unit = @Composable
      {
    val type = InvalidServerDataType.MAC
    InvalidServerDataDialog(type,
      {
      })
  }
}
