/*
 * Chooses which Bluetooth device commands to send for a device type and shipment status. Only
 * JOINTECH_709A and PN_01 get WAKE_UP, and only archived shipments get OPEN, which is placed
 * before WAKE_UP.
 */
package fs.stigma.driver.ui.utils.command

import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.ui.model.shipment.ShipmentStatus

object CommandsUtil {

    fun prepareCommandSet(
        deviceType: DomainDeviceType,
        shipmentStatus: ShipmentStatus?,
    ): List<DeviceCommand> = when (deviceType) {
        DomainDeviceType.JOINTECH_709A, DomainDeviceType.PN_01 -> if (shipmentStatus == ShipmentStatus.ARCHIVED) {
            listOf(DeviceCommand.OPEN, DeviceCommand.WAKE_UP)
        } else {
            listOf(DeviceCommand.WAKE_UP)
        }

        else -> {
            if (shipmentStatus == ShipmentStatus.ARCHIVED) {
                listOf(DeviceCommand.OPEN)
            } else {
                // Any other device type with a non-archived or null status gets no commands.
                emptyList()
            }
        }
    }
}
