/*
 * Shows an error dialog saying that actions with this device type are unavailable because the
 * device lacks an NFC module, plus a themed preview of it.
 */
package fs.stigma.driver.ui.dialogs.error

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.ErrorDialog
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

@Composable
fun NfcNotAvailableDialog(
    onDismiss: () -> Unit
) {
    // The title comes from string resources, while the message is a fixed literal; onDismiss is
    // the dialog's only action.
    ErrorDialog(
        title = stringResource(id = R.string.error),
        content = {
            Text(
                text = "Действия с данным типом ЭПУ недоступны.\n" +
                        "Ваше устройство не поддерживает модуль NFC.",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
        },
        onDismiss = onDismiss
    )
}

@Preview
@Composable
private fun PreviewNfcNotAvailableDialog(){
    // The theme supplies the MaterialTheme colors and typography that the dialog text reads.
    StigmaDriverTheme {
        NfcNotAvailableDialog(
            onDismiss = {}
        )
    }
}
