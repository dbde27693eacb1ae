package fs.stigma.driver.ui.dialogs.scan

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.ui.utils.camera.CameraController

/**
 * Sample content for the scan dialog composables, built with fixed values and no-op callbacks.
 */
internal object ComposableSingletons {
    internal object ScanDialogSamples {
        // Top bar with fixed flags and no-op callbacks
        val scanTopBarSample: @Composable () -> Unit = {
            ScanTopBar(true, true, false, {}, {}, {})
        }

        // Dialog content with a camera controller and no-op callbacks
        val scanDialogContentSample: @Composable () -> Unit = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Every UiState field keeps its default.
                val state = ScanDialogViewModel.UiState(
                )
                // Read from composition locals, so the controller below is bound to whatever
                // context and lifecycle owner host this sample.
                val context = LocalContext.current
                val owner = LocalLifecycleOwner.current
                // All three callbacks are no-ops, so scanned barcodes, flashlight availability and
                // errors from this controller are discarded.
                val controller = CameraController(
                    context = context,
                    lifecycleOwner = owner,
                    onBarcodeScanned = { },
                    onFlashlightAvailable = { },
                    onError = { }
                )
                // This activity is constructed directly, not taken from LocalContext, so it is a
                // separate instance from the one hosting the composition.
                val activity = ComponentActivity()
                val qrCode = "309"
                // DeviceCommand.NONE is passed so that no command is selected in the sample.
                val command = DeviceCommand.NONE
                ScanDialogContent(
                    state = state,
                    onEvent = {},
                    cameraController = controller,
                    activity = activity,
                    command = command,
                    cameraPermissionGranted = true,
                    deviceId = qrCode,
                    deviceType = DomainDeviceType.JOINTECH_709A,
                    onDismiss = {},
                )
            }
        }

        // Manual input dialog with no-op callbacks
        val manualInputDialogSample: @Composable () -> Unit = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                ManualInputDialog(true, false, {}, {}, {})
            }
        }
    }
}
