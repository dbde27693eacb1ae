/*
 * Translates each domain DeviceCommand into the matching BluetoothCommand by name. The when
 * expression has no else branch, so a new DeviceCommand value stops compilation until it gets a
 * mapping.
 */
package fs.stigma.driver.data.bluetooth.utils

import fs.stigma.driver.domain.model.bluetooth.DeviceCommand

object CommandConverter {
    fun convertFromDeviceCommand(command: DeviceCommand): BluetoothCommand {
        return when (command) {
            DeviceCommand.OPEN -> BluetoothCommand.OPEN
            DeviceCommand.WAKE_UP -> BluetoothCommand.WAKE_UP
            DeviceCommand.NONE -> BluetoothCommand.NONE
        }
    }
}
