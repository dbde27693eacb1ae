/*
 * Shows a dialog that reads a device's barcode or QR code with the camera, or takes a typed ID,
 * and then sends a Bluetooth command to that device. ScanDialog wires a Koin-supplied
 * ScanDialogViewModel, a CameraController and the system Bluetooth-enable prompt, and reacts to
 * state changes with effects. ScanDialogContent holds no state and draws one screen chosen from
 * the UiState. A scanned value goes to a network lookup (GetDevice), or when offline straight to
 * SendCommandOffline. Results and errors come back through the view model's state and replace the
 * scanner with a success, failure, server-error or tutorial screen.
 */
package fs.stigma.driver.ui.dialogs.scan

import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fs.stigma.driver.R
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.ui.designSystem.components.CameraPreview
import fs.stigma.driver.ui.designSystem.components.CloseButton
import fs.stigma.driver.ui.designSystem.components.ConnectButton
import fs.stigma.driver.ui.designSystem.components.FlashlightButton
import fs.stigma.driver.ui.designSystem.components.SnackbarType
import fs.stigma.driver.ui.designSystem.components.StigmaDialog
import fs.stigma.driver.ui.designSystem.components.StigmaFilledButton
import fs.stigma.driver.ui.designSystem.components.StigmaOutlinedTextField
import fs.stigma.driver.ui.designSystem.components.StigmaSendCommandLoader
import fs.stigma.driver.ui.designSystem.components.StigmaSnackbar
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme
import fs.stigma.driver.ui.dialogs.SendingCommandFailureDialog
import fs.stigma.driver.ui.dialogs.SendingCommandSuccessDialog
import fs.stigma.driver.ui.dialogs.error.InvalidServerDataDialog
import fs.stigma.driver.ui.dialogs.tutorial.JointechTutorialDialog
import fs.stigma.driver.ui.utils.camera.CameraController
import fs.stigma.driver.ui.utils.permission.rememberPermissionManager
import kotlinx.coroutines.flow.drop
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stateful entry point that owns the camera controller and the Bluetooth launcher and forwards
 * each user or system event to viewModel.onEvent. deviceCommand is sent only on the online path;
 * offline scans and offline retries always send DeviceCommand.WAKE_UP together with the raw
 * scanned value.
 */
@Composable
fun ScanDialog(
    deviceId: String,
    deviceType: DomainDeviceType,
    deviceCommand: DeviceCommand,
    activity: ComponentActivity,
    onDismiss: () -> Unit,
    offline: Boolean = false,
    viewModel: ScanDialogViewModel = koinViewModel()
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // The State object is read through state.value inside the callbacks and effects below, so they
    // see the UiState current when they run, not the one from the composition that created them.
    val state = viewModel.state.collectAsStateWithLifecycle()

    // Both callbacks are empty, so a grant starts nothing by itself; camera and Bluetooth access
    // are read from isCameraGranted and isBluetoothGranted on each recomposition instead.
    val permissionManager = rememberPermissionManager(
        onAllPermissionsGranted = {},
        onRequestPermissionRationale = {},
    )

    val requestBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
    // Only RESULT_OK sends an event; a refused or cancelled prompt sends none, so bluetoothEnabled
    // stays false in the state.
    val bluetoothEnableLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            if (result.resultCode == RESULT_OK) viewModel.onEvent(ScanDialogEvent.System.SetBluetoothEnabled)
        }
    )

    // remember has no keys, so one controller is built per composition of ScanDialog, and its
    // lambdas keep the offline, activity, deviceType and deviceId values present when it was
    // created.
    val cameraController = remember {
        CameraController(
            context = context,
            lifecycleOwner = lifecycleOwner,
            onBarcodeScanned = {
                if (it != state.value.scanValue) {
                    // A code equal to the scanValue already in the UiState is ignored, so a camera
                    // reporting the same code on many frames does not repeat the request. Offline
                    // sends WAKE_UP with the code itself, while online asks the network for the
                    // device matching the code, deviceType and deviceId.
                    if (offline) viewModel.onEvent(ScanDialogEvent.Bluetooth.SendCommandOffline(
                        activity = activity,
                        command = DeviceCommand.WAKE_UP,
                        type = deviceType,
                        scanValue = it)
                    )
                    else viewModel.onEvent(ScanDialogEvent.Network.GetDevice(it, deviceType, deviceId))
                }
            },
            onFlashlightAvailable = {
                if (it) viewModel.onEvent(ScanDialogEvent.System.SetFlashlightAvailable)
            },
            onError = {}
        )
    }

    // The bound reference is remembered per viewModel, so the same lambda instance is passed on
    // each recomposition instead of a new one each time.
    ScanDialogContent(
        state = state.value,
        onEvent = remember(viewModel) { viewModel::onEvent },
        cameraController = cameraController,
        activity = activity,
        command = deviceCommand,
        cameraPermissionGranted = permissionManager.isCameraGranted(),
        deviceId = deviceId,
        deviceType = deviceType,
        offline = offline,
        onDismiss = onDismiss
    )

    // Keyed on device and scanValue, so the command is sent once for each new pair; recomposing
    // with the same pair does not resend. The check skips the first run, where device is null or
    // scanValue is empty.
    LaunchedEffect(state.value.device, state.value.scanValue) {
        if (state.value.device != null && state.value.scanValue.isNotEmpty())
            viewModel.onEvent(ScanDialogEvent.Bluetooth.SendCommand(
                device = state.value.device!!,
                activity = activity,
                command = deviceCommand
            ))
    }

    // The controller only exposes a toggle, so the torch is flipped whenever flashlightOn changes;
    // the first value is skipped, as the torch starts off.
    LaunchedEffect(Unit) {
        snapshotFlow { state.value.flashlightOn }.drop(1).collect { cameraController.toggleFlashlight() }
    }

    // The camera starts when this effect enters and stops when the dialog leaves composition; a
    // new lifecycleOwner stops and restarts the same controller.
    DisposableEffect(lifecycleOwner) {
        cameraController.start()
        onDispose { cameraController.stop() }
    }

    // A granted result from the system prompt sets bluetoothEnabled. The prompt opens once the
    // launcher is registered, and again only when bluetoothEnabled or the permission changes.
    val bluetoothGranted = permissionManager.isBluetoothGranted()
    LaunchedEffect(state.value.bluetoothEnabled, bluetoothGranted) {
        if (!state.value.bluetoothEnabled && bluetoothGranted)
            bluetoothEnableLauncher.launch(requestBluetooth)
    }
}

/**
 * Shows a single screen picked from the state and the device type, and turns button taps into
 * ScanDialogEvent values passed to onEvent. The scanner, top bar and snackbars appear only when no
 * other screen is active.
 */
@Composable
fun ScanDialogContent(
    state: ScanDialogViewModel.UiState,
    onEvent: (ScanDialogEvent) -> Unit,
    cameraController: CameraController,
    activity: ComponentActivity,
    command: DeviceCommand,
    cameraPermissionGranted: Boolean,
    deviceId: String,
    deviceType: DomainDeviceType,
    offline: Boolean = false,
    onDismiss: () -> Unit
) {
    val showLoading = state.loading
    val showBluetoothSuccess = state.bluetoothSuccess.isNotEmpty()
    val showBluetoothError = state.bluetoothError.isNotEmpty()
    val showInvalidServerQuery = state.serverError != null
    // The tutorial shows only for JOINTECH devices; showTutorialDialog set for any other type is
    // ignored here.
    val showJointechTutorialDialog = state.showTutorialDialog && deviceType == DomainDeviceType.JOINTECH

    StigmaDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.heightIn(max = 670.dp)
    ) {
        // Branch order sets priority: loading first, then success, Bluetooth failure, server
        // error, tutorial, manual input and finally the scanner. For example, with both
        // bluetoothError and serverError set, only the failure dialog shows.
        when {
            showLoading -> StigmaSendCommandLoader(modifier = Modifier.fillMaxWidth())
            showBluetoothSuccess -> SendingCommandSuccessDialog(
                successText = state.bluetoothSuccess,
                onDismiss = onDismiss
            )
            // Repeat resends the last attempt. Offline sends WAKE_UP again with the stored
            // scanValue; online sends the command only if state.device is non-null, so with no
            // device the tap does nothing.
            showBluetoothError -> SendingCommandFailureDialog(
                failureText = state.bluetoothError,
                onRepeat = {
                    if (offline) onEvent(ScanDialogEvent.Bluetooth.SendCommandOffline(
                        activity = activity,
                        command = DeviceCommand.WAKE_UP,
                        type = deviceType,
                        scanValue = state.scanValue)
                    )
                    else state.device?.let {
                        onEvent(
                            ScanDialogEvent.Bluetooth.SendCommand(
                                device = it,
                                activity = activity,
                                command = command
                            )
                        )
                    }
                },
                onDismiss = onDismiss
            )
            // Dismissing sends CloseInvalidServerDataDialog and leaves ScanDialog open. The !!
            // relies on this branch being reached only when serverError was non-null in the same
            // state.
            showInvalidServerQuery -> InvalidServerDataDialog(
                onDismiss = { onEvent(ScanDialogEvent.Ui.CloseInvalidServerDataDialog) },
                message = state.serverError!!
            )
            showJointechTutorialDialog -> JointechTutorialDialog(
                onDismiss = { onEvent(ScanDialogEvent.Ui.CloseTutorialDialog) }
            )
            // Confirm closes the input dialog before the lookup. The typed text is passed
            // unchanged, including an empty string. The manual flag marks it as manually
            // entered rather than scanned.
            state.showManualInputDialog -> ManualInputDialog(
                isFlashlightAvailable = state.flashlightAvailable,
                isFlashlightOn = state.flashlightOn,
                toggleFlashlight = { onEvent(ScanDialogEvent.System.ToggleFlashlight) },
                onDismiss = { onEvent(ScanDialogEvent.Ui.ShowManualInputDialog(false)) },
                onConfirm = {
                    onEvent(ScanDialogEvent.Ui.ShowManualInputDialog(false))
                    onEvent(ScanDialogEvent.Network.GetDevice(
                        scanValue = it,
                        deviceType = deviceType,
                        deviceId = deviceId,
                        manual = true)
                    )
                }
            )
            else -> {
                // Connect opens the manual input dialog, which takes over the whole dialog through
                // the showManualInputDialog branch above.
                ScanTopBar(
                    flashlightAvailable = state.flashlightAvailable,
                    isFlashlightOn = state.flashlightOn,
                    offline = offline,
                    toggleFlashlight = { onEvent(ScanDialogEvent.System.ToggleFlashlight) },
                    connect = { onEvent(ScanDialogEvent.Ui.ShowManualInputDialog(true)) },
                    onDismiss = onDismiss
                )

                Spacer(modifier = Modifier.height(48.dp))

                // isScanning is always true here, so whether the camera preview appears depends
                // only on the camera permission.
                SurfaceScanner(
                    scanInstruction = if (deviceType == DomainDeviceType.JOINTECH) stringResource(R.string.scan_instruction_barcode)
                    else stringResource(R.string.scan_instruction_qr),
                    isCameraPermissionGranted = cameraPermissionGranted,
                    isScanning = true,
                    cameraController = cameraController
                )

                // A network error takes precedence over a system error; at most one snackbar shows
                // at a time.
                when {
                    state.networkError.isNotEmpty() -> {
                        Spacer(modifier = Modifier.height(16.dp))
                        StigmaSnackbar(
                            message = state.networkError,
                            type = SnackbarType.ERROR
                        )
                    }
                    state.systemError.isNotEmpty() -> {
                        Spacer(modifier = Modifier.height(16.dp))
                        StigmaSnackbar(
                            message = state.systemError,
                            type = SnackbarType.ERROR
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out flashlight, connect and close controls in a row. The flashlight button appears only
 * when the camera reports a torch, and the connect button with its spacer only when online, since
 * manual entry leads to a network lookup.
 */
@Composable
fun ScanTopBar(
    flashlightAvailable: Boolean,
    isFlashlightOn: Boolean,
    offline: Boolean,
    toggleFlashlight: () -> Unit,
    connect: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (flashlightAvailable) FlashlightButton(isFlashlightOn, toggleFlashlight)

        if (!offline) {
            Spacer(modifier = Modifier.width(16.dp))

            ConnectButton { connect.invoke() }
        }

        // The weighted spacer takes all remaining width, pushing the close icon to the end of the
        // row whatever buttons come before it.
        Spacer(modifier = Modifier.weight(1f))

        // The close icon is a clickable image with no content description, and tapping it calls
        // onDismiss directly.
        Image(
            modifier = Modifier.clickable { onDismiss.invoke() },
            painter = painterResource(R.drawable.ic_close),
            contentDescription = null
        )
    }
}

/**
 * Draws the scan instruction above a fixed 294 dp rounded box that stays visible as a placeholder.
 * Only when both the permission is granted and scanning is on does a 257 dp camera preview appear
 * inside it, leaving (294 - 257) / 2 = 18.5 dp of the tertiaryContainer colour on each side.
 */
@Composable
private fun SurfaceScanner(
    scanInstruction: String,
    isCameraPermissionGranted: Boolean,
    isScanning: Boolean,
    cameraController: CameraController,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = scanInstruction,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )

        Spacer(modifier = Modifier.height(32.dp))

        Box(
            modifier = Modifier
                .size(294.dp)
                .clip(shape = RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.tertiaryContainer),
            contentAlignment = Alignment.Center
        ) {
            if (isCameraPermissionGranted && isScanning) {
                Box(
                    modifier = Modifier.size(257.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The preview hands its surface provider to the same controller that reads
                    // barcodes, so the frames shown are the frames scanned.
                    CameraPreview(
                        modifier = Modifier.size(257.dp),
                        onSurfaceProviderReady = { cameraController.setSurfaceProvider(it) }
                    )
                }
            }
        }
    }
}

/**
 * Collects a typed device ID in its own dialog. The text lives in local remembered state, so it
 * starts empty again each time the dialog leaves composition and returns. Confirm passes the text
 * as typed, with no trimming or check, and does not close the dialog itself.
 */
@Composable
fun ManualInputDialog(
    isFlashlightAvailable: Boolean,
    isFlashlightOn: Boolean,
    toggleFlashlight: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // The field keeps its text across recompositions but not when this dialog is removed and shown
    // again.
    val textState = remember { mutableStateOf("") }

    StigmaDialog(
        onDismissRequest = onDismiss,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isFlashlightAvailable) FlashlightButton(isFlashlightOn, toggleFlashlight)

            Spacer(modifier = Modifier.weight(1f))

            CloseButton(onClick = { onDismiss.invoke() })
        }

        Spacer(modifier = Modifier.height(24.dp))

        Text(
            text = "Введите идентификатор (ID) пломбы, расположенный возле штрих- или QR-кода.",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )

        Spacer(modifier = Modifier.height(16.dp))

        StigmaOutlinedTextField(
            label = "Введите ID ЭПУ",
            value = textState.value,
            onValueChange = { textState.value = it }
        )

        Spacer(modifier = Modifier.height(56.dp))

        // onConfirm reads textState at tap time, so it gets the latest text even though the lambda
        // was built during an earlier composition.
        StigmaFilledButton(
            text = stringResource(R.string.apply),
            onClick = { onConfirm(textState.value) }
        )
    }
}

@Composable
@Preview
private fun PreviewScanTopBar() {
    // The top bar is previewed with the flashlight available and online, so all three controls are
    // drawn.
    StigmaDriverTheme {
        ScanTopBar(
            flashlightAvailable = true,
            isFlashlightOn = false,
            offline = false,
            toggleFlashlight = {},
            connect = {},
            onDismiss = {}
        )
    }
}

/**
 * Builds a real CameraController without calling start, and with permission false and isScanning
 * false the preview branch never runs, so setSurfaceProvider is never called and only the empty
 * placeholder box is drawn.
 */
@Composable
@Preview
private fun PreviewScanDialogContent() {
    StigmaDriverTheme {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        val cameraController = remember {
            CameraController(
                context = context,
                lifecycleOwner = lifecycleOwner,
                onBarcodeScanned = {},
                onFlashlightAvailable = {},
                onError = {}
            )
        }

        StigmaDialog(onDismissRequest = {}) {
            ScanTopBar(
                flashlightAvailable = true,
                isFlashlightOn = false,
                offline = false,
                toggleFlashlight = {},
                connect = {},
                onDismiss = {}
            )

            Spacer(modifier = Modifier.height(48.dp))

            SurfaceScanner(
                scanInstruction = stringResource(R.string.scan_instruction_qr),
                isCameraPermissionGranted = false,
                isScanning = false,
                cameraController = cameraController
            )
        }
    }
}

@Composable
@Preview
private fun PreviewManualInputDialog() {
    StigmaDriverTheme {
        // Previews the manual input dialog with no-op callbacks and the flashlight button visible.
        ManualInputDialog(
            isFlashlightAvailable = true,
            isFlashlightOn = false,
            toggleFlashlight = {},
            onDismiss = {},
            onConfirm = {}
        )
    }
}
