/*
 * Builds placeholder device objects for error and lookup cases, and maps a Bluetooth command to a
 * log category. Both public device builders start from one empty DTO and then override fields.
 */
package fs.stigma.driver.domain.utils.mapper

import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDevice
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.model.network.log.DomainLogType

class DeviceMapper {

  /**
   * Wraps the empty DTO so callers get a device that carries only the error message.
   */
  fun getEmptyDomainDeviceWithError(error: String): DomainDevice =
    DomainDevice(
      device = getEmptyDomainDeviceDto(),
      errorMessage = error,
    )

  fun getDomainDeviceDtoWithMacAndType(mac: String, type: DomainDeviceType) =
    getEmptyDomainDeviceDto().copy(type = type, mac = mac)

    fun mapDeviceCommandToLogType(
        command: DeviceCommand,
        shipmentId: Int?
    ): DomainLogType {
        // The shipment picks the table. OPEN with shipment 12 gives the shipment unlock type, and
        // OPEN with null gives the no-shipment one. WAKE_UP without a shipment falls to UNKNOWN.
        return if (shipmentId != null) {
            when (command) {
                DeviceCommand.OPEN -> DomainLogType.UNLOCK_DEVICE_WITH_SHIPMENT_BLUETOOTH
                DeviceCommand.WAKE_UP -> DomainLogType.WAKE_UP_DEVICE_WITH_SHIPMENT
                else -> DomainLogType.UNKNOWN
            }
        } else {
            when (command) {
                DeviceCommand.OPEN -> DomainLogType.UNLOCK_DEVICE_WITH_NO_SHIPMENT_BLUETOOTH
                else -> DomainLogType.UNKNOWN
            }
        }
    }

  private fun getEmptyDomainDeviceDto() =
    DomainDeviceDto(
      id = "",
      type = DomainDeviceType.UNSUPPORTED,
      lastBattery = null,
      mac = null,
      activeShipmentId = null,
      lastLocationStatus = null,
      lastLocationDateTime = null,
      trackingOperator = null,
      password = null,
    )
}
