/*
 * Immutable builder step: each setter returns a new stage around a changed copy, and build stamps
 * the current date-time when called.
 */
package fs.stigma.driver.data.utils.logger

import fs.stigma.driver.data.model.log.SystemLogWriteDto
import fs.stigma.driver.data.utils.time.getCurrentDateTime

class LogParamsStage(private val log: SystemLogWriteDto) {
    fun setDeviceId(deviceId: String) = LogParamsStage(log.copy(deviceId = deviceId))
    fun setShipmentId(shipmentId: Int?) = LogParamsStage(log.copy(activeShipmentId = shipmentId))
    fun build(): SystemLogWriteDto = log.copy(dateTime = getCurrentDateTime())
}
