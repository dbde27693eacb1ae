package fs.stigma.driver.ui.dialogs.error

import androidx.compose.runtime.Composable

// START: ComposableSingletons properties used inside the app
object ComposableSingletonsInvalidServerDataDialogKt {
  /**
   * Preview content that renders the dialog for MAC data, with an empty callback.
   */
  internal val previewContent: @Composable () -> Unit = @Composable
      {
    val type = InvalidServerDataType.MAC
    InvalidServerDataDialog(type,
      {
      })
  }
}
// END: ComposableSingletons properties used inside the app
