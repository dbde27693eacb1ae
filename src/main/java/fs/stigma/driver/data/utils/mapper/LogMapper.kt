/*
 * Maps domain log types to data log types and supplies a blank log DTO for the builder.
 */
package fs.stigma.driver.data.utils.mapper

import fs.stigma.driver.data.model.log.LogType
import fs.stigma.driver.data.model.log.SystemLogWriteDto
import fs.stigma.driver.domain.model.network.log.DomainLogType

class LogMapper {
    /**
     * UNKNOWN has no data-layer counterpart and throws IllegalArgumentException, so callers must
     * pass a concrete type.
     */
    fun fromDomainLogType(type: DomainLogType) = when(type) {
        DomainLogType.UNLOCK_DEVICE_WITH_SHIPMENT_BLUETOOTH -> LogType.UNLOCK_DEVICE_WITH_SHIPMENT_BLUETOOTH
        DomainLogType.UNLOCK_DEVICE_WITH_NO_SHIPMENT_BLUETOOTH -> LogType.UNLOCK_DEVICE_WITH_NO_SHIPMENT_BLUETOOTH
        DomainLogType.WAKE_UP_DEVICE_WITH_SHIPMENT -> LogType.WAKE_UP_DEVICE_WITH_SHIPMENT
        DomainLogType.UNKNOWN -> throw IllegalArgumentException("Unknown log type")
    }

    /**
     * Arguments are positional, so their order must follow the constructor; the type given here is
     * replaced by setType through copy.
     */
    fun getEmptyDto() = SystemLogWriteDto(
        null,
        LogType.UNLOCK_DEVICE_WITH_SHIPMENT_BLUETOOTH,
        "",
        "",
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    )
}
