/*
 * Warns that NFC is off and offers to open settings or close, handing both actions to the caller's
 * callbacks.
 */
package fs.stigma.driver.ui.dialogs.info

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.InformationDialogWithButtons

@Composable
fun NfcNotEnabledDialog(openSettings: () -> Unit, onDismiss: () -> Unit) {
    // The shared dialog maps applyText to openSettings and dismissText to onDismiss.
    InformationDialogWithButtons(
        title = stringResource(R.string.attention),
        content = {
            Text("Для обеспечения корректной работы приложения требуется включенные возможность работы NFC в Ваше устройстве.")
        },
        applyText = stringResource(R.string.settings),
        dismissText = stringResource(R.string.close),
        onApply = openSettings,
        onDismiss = onDismiss
    )
}
