/*
 * Turns each InvalidServerDataType value into a fixed message inside ErrorDialog, under the shared
 * error title from the string resources.
 */
package fs.stigma.driver.ui.dialogs.error

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.ErrorDialog

/**
 * Error dialog shown when the server sent an invalid value of the given [message] type.
 */
@Composable
fun InvalidServerDataDialog(
    message: InvalidServerDataType,
    onDismiss: () -> Unit
) {
    ErrorDialog(
        title = stringResource(id = R.string.error),
        content = {
            Text(
                text = when (message) {
                    // This when has no else branch. Adding an InvalidServerDataType value
                    // therefore stops the build until a message is added here.
                    InvalidServerDataType.MAC -> "Получен невалидный MAC-адрес ЭПУ."
                    // The tests wait for this exact text when the server sends a null password.
                    InvalidServerDataType.PASSWORD -> "Получен невалидный пароль ЭПУ."
                },
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
        },
        onDismiss = onDismiss
    )
}
