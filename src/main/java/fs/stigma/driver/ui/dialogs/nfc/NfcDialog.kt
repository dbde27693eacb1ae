/*
 * Shows a dialog that walks the user through holding the phone to a device's NFC zone and sending
 * it a DeviceCommand through the PN01 reader. NfcDialog collects NfcViewModel state and passes it
 * down to the stateless NfcContent, which turns state flags into one of five screens; user actions
 * go back as NfcEvent values through onEvent. Online, the tutorial button requests the device by
 * id, and once state.device becomes non-null an effect sends the command. Offline, the button
 * sends WAKE_UP directly. A separate check raises an "NFC not enabled" dialog when NFC is off at
 * first composition.
 */
package fs.stigma.driver.ui.dialogs.nfc

import androidx.activity.ComponentActivity
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import fs.stigma.driver.R
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.ui.designSystem.components.CloseButton
import fs.stigma.driver.ui.designSystem.components.SnackbarType
import fs.stigma.driver.ui.designSystem.components.StigmaFilledButton
import fs.stigma.driver.ui.designSystem.components.StigmaSendCommandLoader
import fs.stigma.driver.ui.designSystem.components.StigmaSnackbar
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme
import fs.stigma.driver.ui.dialogs.SendingCommandFailureDialog
import fs.stigma.driver.ui.dialogs.SendingCommandSuccessDialog
import fs.stigma.driver.ui.dialogs.info.NfcNotEnabledDialog
import fs.stigma.driver.ui.utils.nfc.rememberNfcStatus
import ru.taltatia.nfc.pn01.PN01

@Composable
fun NfcDialog(
    deviceId: String,
    deviceCommand: DeviceCommand,
    pn01: PN01,
    onDismiss: () -> Unit,
    offline: Boolean = false,
    viewModel: NfcViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the UI
    // does not update while the screen is in the background.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // The first destructured component is ignored; isEnabled and openNfcSettings are read fresh on
    // each recomposition.
    val (_, isEnabled, openNfcSettings) = rememberNfcStatus()
    // Keying remember on viewModel keeps the same function reference across recompositions, so
    // NfcContent is not handed a new lambda on every state change.
    val onEvent = remember(viewModel) { viewModel::onEvent }

    NfcContent(
        state = uiState,
        onEvent = onEvent,
        pn01 = pn01,
        deviceId = deviceId,
        deviceCommand = deviceCommand,
        offline = offline,
        onDismiss = onDismiss
    )

    // Reruns whenever uiState.device changes by equality, so each distinct non-null device
    // triggers exactly one send of deviceCommand; a null device does nothing, and retries after a
    // failure go through the failure dialog instead of this effect.
    LaunchedEffect(uiState.device) {
        uiState.device?.let { device ->
            viewModel.onEvent(NfcEvent.Nfc.SendCommand(pn01, device, deviceCommand))
        }
    }

    // Keyed on Unit, this runs once on first composition with the isEnabled value captured then;
    // switching NFC off later while the dialog is open does not re-fire it.
    LaunchedEffect(Unit) {
        if (!isEnabled)
            viewModel.onEvent(NfcEvent.Ui.ShowNfcNotEnabledDialog(true))
    }

    // Both conditions are required, so turning NFC on hides the prompt even if the state flag is
    // still true.
    if (uiState.showNfcNotEnabledDialog && !isEnabled) {
        NfcNotEnabledDialog(
            openSettings = openNfcSettings
        ) {
            // The trailing lambda passed to NfcNotEnabledDialog resets the flag to false, so the
            // prompt does not come back on its own.
            viewModel.onEvent(NfcEvent.Ui.ShowNfcNotEnabledDialog(false))
        }
    }
}

/**
 * Stateless apart from the dialog itself: every decision comes from state and the parameters,
 * which lets previews render it with a default UiState and a no-op onEvent.
 */
@Composable
internal fun NfcContent(
    state: NfcViewModel.UiState,
    onEvent: (NfcEvent) -> Unit,
    pn01: PN01,
    deviceId: String,
    deviceCommand: DeviceCommand,
    offline: Boolean = false,
    onDismiss: () -> Unit
) {
    // Back presses and taps outside the card reach onDismiss through onDismissRequest, the same
    // callback the close button uses.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background
            )
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    CloseButton(onDismiss)
                    Spacer(Modifier.height(16.dp))

                    // Branches are checked in order, so the first match wins: loading, then
                    // success, then error, then reading, then tutorial. For example, loading true
                    // with a non-empty nfcError still shows only the loader.
                    when {
                        state.loading -> {
                            StigmaSendCommandLoader()
                        }

                        state.nfcSuccess.isNotEmpty() -> {
                            SendingCommandSuccessDialog(state.nfcSuccess, onDismiss)
                        }

                        state.nfcError.isNotEmpty() -> {
                            SendingCommandFailureDialog(
                                state.nfcError,
                                {
                                    // The retry passes true as the fourth argument of SendCommand;
                                    // if state.device is null at that moment, tapping retry does
                                    // nothing.
                                    state.device?.let { device ->
                                        onEvent(NfcEvent.Nfc.SendCommand(pn01, device, deviceCommand, true))
                                    }
                                },
                                onDismiss
                            )
                        }

                        state.reading -> {
                            NfcLogic(Modifier.fillMaxWidth())
                        }

                        else -> {
                            // Offline mode always sends WAKE_UP, whatever deviceCommand was passed
                            // in. Online mode only fetches the device by deviceId, and the actual
                            // send happens later in NfcDialog's device effect.
                            NfcTutorial(
                                onReadInfoButtonClick = {
                                    if (offline)
                                        onEvent(NfcEvent.Nfc.SendCommandOffline(pn01, DeviceCommand.WAKE_UP))
                                    else
                                        onEvent(NfcEvent.Network.GetDevice(pn01, deviceId))
                                },
                                modifier = Modifier.fillMaxWidth(),
                                offline = offline
                            )
                            // At most one snackbar appears; when both errors are set, networkError
                            // wins and systemError is hidden.
                            when {
                                state.networkError.isNotEmpty() -> {
                                    Spacer(Modifier.height(16.dp))
                                    StigmaSnackbar(message = state.networkError, type = SnackbarType.ERROR)
                                }

                                state.systemError.isNotEmpty() -> {
                                    Spacer(Modifier.height(16.dp))
                                    StigmaSnackbar(message = state.systemError, type = SnackbarType.ERROR)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun NfcTutorial(
    onReadInfoButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
    offline: Boolean = false
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Decorative image at a fixed 280×186 dp, so contentDescription is null and screen readers
        // skip it.
        Image(
            painter = painterResource(R.drawable.tutorial_rus),
            contentDescription = null,
            modifier = Modifier
                .size(280.dp, 186.dp)
                .clip(RoundedCornerShape(8.dp))
        )

        Spacer(Modifier.height(16.dp))

        // The first step's wording switches with offline so it matches the button label chosen at
        // the bottom.
        Text(
            text = if (offline) "1. Нажмите на кнопку «Разбудить ЭПУ»"
            else "1. Нажмите на кнопку «Открыть ЭПУ».",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyLarge
        )

        Spacer(Modifier.height(16.dp))

        Text(
            text = "2. Расположите телефон в NFC-зоне под углом, " +
                    "соответствующим изгибу корпуса пломбы.",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyLarge
        )

        Spacer(Modifier.height(48.dp))

        // Picks the label resource with the same offline flag that decides which event the click
        // sends.
        StigmaFilledButton(
            text = stringResource(if (offline) R.string.wakeup_epu else R.string.open_epu),
            onClick = onReadInfoButtonClick
        )
    }
}

@Composable
internal fun NfcLogic(modifier: Modifier = Modifier) {
    // Starting false and flipping to true after first composition changes the animation target
    // from 0 to 1, which is what starts the infinite animations below; rememberSaveable keeps the
    // flag across configuration changes.
    val showAnimation = rememberSaveable { mutableStateOf(false) }
    val gradient = Brush.verticalGradient(
        listOf(
            Color(0xFFF2F7FA).copy(alpha = 0.7f),
            Color(0xFFF2F7FA)
        )
    )

    // Each cycle waits 600 ms and then fades over 600 ms, reversing direction every time. With the
    // 600 ms start offset, this layer first starts changing at 1200 ms and is fully visible at
    // 1800 ms.
    val wifiAlpha2 by animateFloatAsState(
        targetValue = if (showAnimation.value) 1f else 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 600, delayMillis = 600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
            initialStartOffset = StartOffset(600)
        ),
        label = "wifiAlpha2"
    )

    // Same spec as layer 2 with a 1200 ms offset, so this layer starts at 1800 ms and peaks at
    // 2400 ms, trailing layer 2 by 600 ms for a stepped wave effect.
    val wifiAlpha3 by animateFloatAsState(
        targetValue = if (showAnimation.value) 1f else 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 600, delayMillis = 600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
            initialStartOffset = StartOffset(1200)
        ),
        label = "wifiAlpha3"
    )

    LaunchedEffect(Unit) {
        showAnimation.value = true
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Box stacks its children in order, so later ones draw on top: the gradient circle, then
        // state_1 always opaque, then states 2 and 3 faded by their animated alphas.
        Box {
            Box(
                modifier = Modifier
                    .size(280.dp)
                    .background(gradient, shape = CircleShape)
            )
            Image(
                painterResource(R.drawable.ic_wifi_state_1),
                contentDescription = null,
                modifier = Modifier
                    .size(136.dp)
                    .align(Alignment.Center)
            )
            Image(
                painterResource(R.drawable.ic_wifi_state_2),
                contentDescription = null,
                modifier = Modifier
                    .size(136.dp)
                    .align(Alignment.Center)
                    .alpha(wifiAlpha2)
            )
            Image(
                painterResource(R.drawable.ic_wifi_state_3),
                contentDescription = null,
                modifier = Modifier
                    .size(136.dp)
                    .align(Alignment.Center)
                    .alpha(wifiAlpha3)
            )
        }

        Spacer(Modifier.height(32.dp))

        Text(
            text = stringResource(R.string.took_mobile_near_device),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * Preview of the full dialog content with a default UiState; PN01 gets a bare ComponentActivity
 * just so it can be constructed.
 */
@Preview(showSystemUi = true)
@Composable
private fun PreviewNfcContent() {
    StigmaDriverTheme {
        NfcContent(
            state = NfcViewModel.UiState(),
            onEvent = {},
            pn01 = PN01(ComponentActivity()),
            deviceId = "1234567890",
            deviceCommand = DeviceCommand.WAKE_UP,
            offline = false,
            onDismiss = {}
        )
    }
}

/**
 * Previews the tutorial in offline mode to show the wake-up wording and button label.
 */
@Preview(showSystemUi = true)
@Composable
private fun PreviewNfcTutorial() {
    StigmaDriverTheme {
        NfcTutorial(
            onReadInfoButtonClick = {},
            modifier = Modifier,
            offline = true
        )
    }
}

/**
 * Previews the reading animation on its own.
 */
@Preview(showSystemUi = true)
@Composable
private fun PreviewNfcLogic() {
    StigmaDriverTheme {
        NfcLogic(Modifier)
    }
}
