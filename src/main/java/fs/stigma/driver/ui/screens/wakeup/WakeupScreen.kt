/*
 * Shows a start screen where the user taps a device image to send a wake-up command in offline
 * mode. The two top images and the lower-left image choose between two dialogs: the Jointech and
 * Agat images record a device type and open a scan dialog, while the PN01 image opens an NFC
 * dialog that uses the reader passed in by the caller. Three saveable state values decide which
 * dialog is shown, and each dialog's onDismiss clears its own flag. Login and user-guide
 * navigation go to the caller's lambdas, and a preview renders the screen inside the app theme.
 */
package fs.stigma.driver.ui.screens.wakeup

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import org.koin.compose.viewmodel.koinViewModel
import fs.stigma.driver.R
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.ui.designSystem.components.Logo
import fs.stigma.driver.ui.designSystem.components.LoginButton
import fs.stigma.driver.ui.designSystem.components.StigmaTextButton
import fs.stigma.driver.ui.designSystem.extension.DeviceScreenPreviews
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme
import fs.stigma.driver.ui.dialogs.nfc.NfcDialog
import fs.stigma.driver.ui.dialogs.nfc.NfcViewModel
import fs.stigma.driver.ui.dialogs.scan.ScanDialog
import fs.stigma.driver.ui.dialogs.scan.ScanDialogViewModel
import fs.stigma.driver.ui.utils.nfc.LocalPn01Provider
import ru.taltatia.nfc.pn01.PN01

@Composable
fun WakeupScreen(
    pn01: PN01,
    activity: ComponentActivity,
    navigateToLogin: () -> Unit,
    navigateToUserGuide: () -> Unit
) {
    // Flags and choice are kept with rememberSaveable, so an open dialog and its device type come
    // back after the activity is recreated.
    var showScanDialog by rememberSaveable { mutableStateOf(false) }
    var showNfcDialog by rememberSaveable { mutableStateOf(false) }
    // Stays null until a scan-opening image is tapped, and the NFC image never sets it, so the
    // scan dialog below can only read it after a scan-opening tap.
    var selectedDevice by rememberSaveable { mutableStateOf<DomainDeviceType?>(null) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LoginButton(onClick = navigateToLogin)
        Spacer(modifier = Modifier.height(36.dp))
        Logo()
        Spacer(modifier = Modifier.height(64.dp))
        Text(
            text = stringResource(R.string.wakeup_epu),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.height(32.dp))
        // Two 156 dp cells with a 16 dp gap, matched by the second row, give a two-by-two grid of
        // device images.
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.jt709),
                contentDescription = null,
                modifier = Modifier
                    .size(156.dp)
                    .clickable {
                        // The type is set before the flag, so that when the dialog composes on the
                        // next recomposition it already sees a non-null device.
                        selectedDevice = DomainDeviceType.JOINTECH_709A
                        showScanDialog = true
                    }
            )
            Spacer(modifier = Modifier.width(16.dp))
            Image(
                painter = painterResource(R.drawable.pn01),
                contentDescription = null,
                modifier = with(Modifier) {
                    size(156.dp)
                        .clickable {
                            // No device type is recorded here, because the NFC dialog works from
                            // the PN01 instance rather than from selectedDevice.
                            showNfcDialog = true
                        }
                }
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.agat),
                contentDescription = null,
                modifier = Modifier
                    .size(156.dp)
                    .clickable {
                        selectedDevice = DomainDeviceType.AGAT
                        showScanDialog = true
                    }
            )
            Spacer(modifier = Modifier.width(16.dp))
            // Empty cell keeping the grid aligned
            Box(
                modifier = Modifier.size(156.dp)
            )
        }
        // Inside the Column, weight(1f) takes all leftover height, which pushes the user-guide
        // button to the bottom edge.
        Spacer(Modifier.weight(1f))
        StigmaTextButton(stringResource(R.string.user_guide), navigateToUserGuide, Modifier.padding(bottom = 48.dp), style = MaterialTheme.typography.bodyMedium)
    }
    if (showScanDialog) {
        // Time-based key, remembered while the dialog is open, gives each dialog its own ViewModel
        // instance
        val key = remember { "scan_dialog_${System.currentTimeMillis()}" }
        // The `!!` holds because selectedDevice is set in the same click handler that raises
        // showScanDialog, and both are restored together after recreation.
        ScanDialog(
            "",
            deviceCommand = DeviceCommand.WAKE_UP,
            deviceType = selectedDevice!!,
            activity = activity,
            onDismiss = { showScanDialog = false },
            offline = true,
            viewModel = koinViewModel<ScanDialogViewModel>(key = key)
        )
    }
    // Both flags can only be set by taps, and each image sets just one, so normally only one
    // dialog is open at a time.
    if (showNfcDialog) {
        // The remembered key leaves composition when showNfcDialog turns false, so reopening the
        // dialog makes a new timestamp and a new NfcViewModel.
        val key = remember { "nfc_dialog_${System.currentTimeMillis()}" }
        NfcDialog(
            "",
            deviceCommand = DeviceCommand.WAKE_UP,
            pn01 = pn01,
            onDismiss = { showNfcDialog = false },
            offline = true,
            viewModel = koinViewModel<NfcViewModel>(key = key)
        )
    }
}

@DeviceScreenPreviews
@Composable
private fun PreviewWakeupScreen() {
    StigmaDriverTheme {
        // The preview takes the reader from LocalPn01Provider and casts LocalActivity to
        // ComponentActivity, so the host must supply both for it to render.
        WakeupScreen(
            pn01 = LocalPn01Provider.current,
            navigateToLogin = {},
            navigateToUserGuide = {},
            activity = LocalActivity.current as ComponentActivity
        )
    }

}
