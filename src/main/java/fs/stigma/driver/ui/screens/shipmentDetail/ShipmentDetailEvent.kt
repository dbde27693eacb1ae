/*
 * Lists the events the shipment detail screen can raise, grouped under Network, Ui and System
 * names, with data objects for plain signals and data classes where an event carries a value.
 */
package fs.stigma.driver.ui.screens.shipmentDetail

import androidx.activity.ComponentActivity
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand

sealed interface ShipmentDetailEvent {
    /**
     * Members implement ShipmentDetailEvent directly, not this interface, so a check for being a
     * Network never matches them.
     */
    interface Network {
        data object GetShipment : ShipmentDetailEvent

        data object CheckForUpdate : ShipmentDetailEvent

        /**
         * The event holds the activity instance it was created with.
         */
        data class UpdateAppVersion(val activity: ComponentActivity) : ShipmentDetailEvent
    }

    interface Ui {
        data object CloseWirelessCommunicationDialogs : ShipmentDetailEvent

        data class ShowChooseCommandDialog(val deviceId: String) : ShipmentDetailEvent

        data object CloseChooseCommandDialog : ShipmentDetailEvent

        data object CloseActionsNotAvailableDialog : ShipmentDetailEvent

        data object CloseAppUpdateDialog : ShipmentDetailEvent
    }

    interface System {
        data object HandleLogout : ShipmentDetailEvent

        data object HandleRequestPermission : ShipmentDetailEvent

        /**
         * The event carries the device command that was chosen.
         */
        data class OnDeviceUnlock(val command: DeviceCommand) : ShipmentDetailEvent
    }
}
