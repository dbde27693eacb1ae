/*
 * Shows a modal update prompt that names the new version and offers an update action plus an
 * optional postpone action. The caller supplies the version text and the two callbacks; the dialog
 * only lays out content and forwards button clicks, keeping no state of its own. Whether the
 * postpone button appears is decided entirely by isDismissVisible.
 */
package fs.stigma.driver.ui.dialogs.info

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.StigmaDialog
import fs.stigma.driver.ui.designSystem.components.StigmaFilledButton
import fs.stigma.driver.ui.designSystem.components.StigmaOutlinedButton
import fs.stigma.driver.ui.designSystem.components.TextWithGradient
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

@Composable
fun NewVersionAvailableDialog(
    version: String,
    isDismissVisible: Boolean,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit
) {
    // An empty handler is passed for dismiss requests, so no such request runs any code here;
    // leaving the dialog relies on the caller reacting to onUpdate or onDismiss.
    StigmaDialog(onDismissRequest = { }) {
        TextWithGradient(
            text = stringResource(R.string.update_available),
            textColor = MaterialTheme.colorScheme.primary,
            textStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            gradientColors = listOf(Color(0xFFE8F2FF), Color(0xFFFFFFFF)),
            icon = painterResource(R.drawable.ic_snack_info)
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The sentence is a hardcoded literal rather than a string resource, with only the version
        // span given medium weight.
        Text(
            buildAnnotatedString {
                append("Доступна новая версия приложения ")
                withStyle(style = SpanStyle(fontWeight = FontWeight.Medium)) {
                    // The version is inserted unchanged; with an empty string the sentence ends in
                    // the plain period with no bold text.
                    append(version)
                }
                append(".")
            },
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(modifier = Modifier.height(48.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When false, both the postpone button and its spacer are skipped, so the update
            // button sits alone against the right edge.
            if (isDismissVisible) {
                StigmaOutlinedButton(
                    text = stringResource(R.string.later),
                    onClick = onDismiss
                )
                // The gap lives inside the condition so no stray 16 dp space is left when the
                // postpone button is hidden.
                Spacer(modifier = Modifier.width(16.dp))
            }
            StigmaFilledButton(
                text = stringResource(R.string.update),
                onClick = onUpdate
            )
        }
    }
}

/**
 * Preview shows the fuller layout, with both buttons visible and a sample version.
 */
@Preview
@Composable
private fun PreviewNewVersionAvailableDialog() {
    StigmaDriverTheme {
        NewVersionAvailableDialog(
            version = "1.2.3",
            isDismissVisible = true,
            onUpdate = { },
            onDismiss = { }
        )
    }
}
