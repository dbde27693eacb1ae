package fs.stigma.driver.ui.dialogs.info

import androidx.compose.runtime.Composable

/**
 * Shows [NewVersionAvailableDialog] with a sample version and no-op callbacks.
 */
@kotlin.jvm.JvmField
val lambda1519004756App: @Composable () -> Unit = @Composable {
    // Both callbacks are empty, so exit and install do nothing in this instance; only the version
    // text and layout are exercised, with openInNewTask fixed to false.
    NewVersionAvailableDialog(
        versionName = "1.1.13",
        openInNewTask = false,
        onExit = {},
        onInstall = {}
    )
}
