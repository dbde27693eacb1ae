package fs.stigma.driver.ui.dialogs

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.ErrorDialogWithButtons
import fs.stigma.driver.ui.designSystem.components.SuccessDialog

/**
 * Диалоговое окно об успешной отправки данных на исполнительное устройство
 *
 * @param successText текст диалогового окна
 * @param onDismiss callback, срабатывающий при закрытии диалогового окна
 */
@Composable
fun SendingCommandSuccessDialog(
    successText: String, onDismiss: () -> Unit
) {
    // The title comes from string resources, so only the body text differs per call. It is drawn
    // in onSurface colour with bodyLarge style.
    SuccessDialog(title = stringResource(id = R.string.success), content = {
        Text(
            text = successText,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
    }, onDismiss = onDismiss)
}

/**
 * Диалоговое окно об ошибке при отправки данных на исполнительное устройство
 *
 * @param onDismiss callback, срабатывающий при закрытии диалогового окна
 */
@Composable
fun SendingCommandFailureDialog(
    failureText: String,
    onRepeat: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The confirm button, labelled "repeat", calls onRepeat so the caller can send again. The
    // close button only calls onDismiss.
    ErrorDialogWithButtons(title = stringResource(id = R.string.error), content = {
        Text(
            text = failureText,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
    }, applyText = stringResource(id = R.string.repeat), onApply = onRepeat, dismissText = stringResource(id = R.string.close), onDismiss = onDismiss
    )
}
