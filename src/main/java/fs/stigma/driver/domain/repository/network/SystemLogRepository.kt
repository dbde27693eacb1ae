/*
 * Reports a typed log entry for a device, with an optional shipment id, and returns nothing.
 */
package fs.stigma.driver.domain.repository.network

import fs.stigma.driver.domain.model.network.log.DomainLogType

interface SystemLogRepository {
    fun sendSystemLog(
        type: DomainLogType,
        deviceId: String,
        shipmentId: Int?
    )
}
