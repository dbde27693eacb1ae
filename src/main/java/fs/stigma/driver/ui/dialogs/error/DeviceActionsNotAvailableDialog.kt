/*
 * Shows the shared ErrorDialog with a fixed title and one sentence that quotes the given shipment
 * status text, and hands onDismiss to the dialog.
 */
package fs.stigma.driver.ui.dialogs.error

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import fs.stigma.driver.ui.designSystem.components.ErrorDialog

/**
 * Error dialog shown when the shipment status does not allow commands to the device.
 */
@Composable
fun DeviceActionsNotAvailableDialog(
    shipmentStatus: String,
    onDismiss: () -> Unit
) {
    // The status goes into the sentence exactly as given, between «» quotes. The caller must
    // therefore pass a readable name; the tests look for «В пути» here.
    ErrorDialog(
        title = "Действия с ЭПУ недоступны",
        content = {
            Text(
                text = "Текущий статус грузоперевозки «$shipmentStatus» не позволяет выполнять команды на открытие замков.",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
        },
        onDismiss = onDismiss
    )
}
