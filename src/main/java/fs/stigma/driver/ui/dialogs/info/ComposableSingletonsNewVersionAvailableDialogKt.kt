package fs.stigma.driver.ui.dialogs.info

import androidx.compose.runtime.Composable

/**
 * Shows [NewVersionAvailableDialog] with a sample version and no-op callbacks.
 */
@kotlin.jvm.JvmField
val newVersionAvailableDialogSample: @Composable () -> Unit = @Composable {
    // Both callbacks are empty, so dismiss and update do nothing in this instance; only the version
    // text and layout are exercised, with isDismissVisible fixed to false.
    NewVersionAvailableDialog(
        version = "1.1.13",
        isDismissVisible = false,
        onDismiss = {},
        onUpdate = {}
    )
}
