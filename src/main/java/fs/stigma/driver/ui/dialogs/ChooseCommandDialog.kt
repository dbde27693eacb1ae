/*
 * Shows a dialog with a device id beside a lock icon and a radio list of commands, and hands the
 * chosen command to onApply when Continue is pressed. The selection lives in one local state
 * value: each radio button writes to it, and the button row reads it both to decide whether
 * Continue shows and to pass it on. Close and dismiss requests call onDismiss without the
 * selection. A preview renders the dialog with two commands.
 */
package fs.stigma.driver.ui.dialogs

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fs.stigma.driver.R
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.ui.designSystem.components.DialogButtonRow
import fs.stigma.driver.ui.designSystem.components.StigmaDialog
import fs.stigma.driver.ui.designSystem.components.StigmaRadioButton
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

/**
 * Nothing here hides the dialog itself; the caller removes it by no longer calling this composable
 * after onApply or onDismiss fires.
 */
@Composable
fun ChooseCommandDialog(
    deviceId: String,
    commandSet: List<DeviceCommand>,
    onApply: (DeviceCommand) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts at NONE so Continue stays hidden until a command is picked. rememberSaveable keeps
    // the pick across activity recreation. If commandSet is empty, nothing can be picked and
    // Continue never shows.
    var command by rememberSaveable { mutableStateOf(DeviceCommand.NONE) }

    // A dismiss request from the dialog and the Close button both go to the same onDismiss, so the
    // caller handles one path for closing.
    StigmaDialog(
        onDismissRequest = onDismiss,
        content = {
            Text(
                text = stringResource(R.string.command_choose),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Medium),
            )
            Spacer(modifier = Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services read only the device id text beside it.
                Image(
                    painter = painterResource(id = R.drawable.ic_lock),
                    contentDescription = null,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = deviceId,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
            commandSet.forEach {
                // Selection is by equality with the remembered command. If commandSet contains
                // NONE, picking it leaves Continue hidden.
                StigmaRadioButton(
                    text = it.commandName,
                    selected = command == it,
                    onSelect = { command = it },
                    modifier = Modifier.fillMaxWidth(),
                )
                // This gap follows every item, the last one included, so the space above the
                // buttons is 16 + 32 = 48dp.
                Spacer(modifier = Modifier.height(16.dp))
            }
            Spacer(modifier = Modifier.height(32.dp))
            DialogButtonRow(
                dismissText = stringResource(R.string.close),
                applyText = stringResource(R.string.continue_text),
                onDismiss = onDismiss,
                onApply = { onApply(command) },
                isApplyVisible = command != DeviceCommand.NONE,
            )
        }
    )
}

@Preview
@Composable
private fun PreviewChooseCommandDialog() {
    StigmaDriverTheme {
        // The selection starts at NONE, so this preview renders with Continue hidden until a radio
        // button is tapped in interactive mode.
        ChooseCommandDialog(
            deviceId = "JT_7000313324",
            commandSet = listOf(
                DeviceCommand.OPEN,
                DeviceCommand.WAKE_UP,
            ),
            onApply = {},
            onDismiss = {},
        )
    }
}
