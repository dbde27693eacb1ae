/*
 * Declares the closed set of scan dialog events, grouped under Ui, System, Network and Bluetooth.
 * The nested interfaces only group names: each event implements ScanDialogEvent directly, so
 * exhaustive handling matches each concrete event rather than a group.
 */
package fs.stigma.driver.ui.dialogs.scan

import androidx.activity.ComponentActivity
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.network.device.DomainDeviceType

sealed interface ScanDialogEvent {
    sealed interface Ui {
        /**
         * The show flag lets one event both open and close the manual input dialog.
         */
        data class ShowManualInputDialog(val show: Boolean) : ScanDialogEvent

        data object CloseTutorialDialog : ScanDialogEvent

        data object CloseInvalidServerDataDialog : ScanDialogEvent
    }

    sealed interface System {
        data object ToggleFlashlight : ScanDialogEvent

        data object SetFlashlightAvailable : ScanDialogEvent

        data object SetBluetoothEnabled : ScanDialogEvent
    }

    sealed interface Network {
        /**
         * Setting manual is optional; it stays false unless the caller passes it.
         */
        data class GetDevice(
            val scanValue: String,
            val deviceType: DomainDeviceType,
            val deviceId: String,
            val manual: Boolean = false
        ) : ScanDialogEvent
    }

    sealed interface Bluetooth {
        data class SendCommand(
            val device: DomainDeviceDto,
            val activity: ComponentActivity,
            val command: DeviceCommand,
        ) : ScanDialogEvent

        /**
         * Unlike SendCommand, this needs no DomainDeviceDto, only the device type and scanned
         * value.
         */
        data class SendCommandOffline(
            val activity: ComponentActivity,
            val command: DeviceCommand,
            val type: DomainDeviceType,
            val scanValue: String
        ) : ScanDialogEvent
    }
}
