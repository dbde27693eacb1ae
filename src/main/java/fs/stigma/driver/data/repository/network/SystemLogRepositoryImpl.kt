/*
 * Sends one system log of the given type to the log service in the background, without blocking or
 * reporting back to the caller.
 */
package fs.stigma.driver.data.repository.network

import fs.stigma.driver.data.network.service.SystemLogService
import fs.stigma.driver.data.utils.logger.SystemLogBuilder
import fs.stigma.driver.domain.model.network.log.DomainLogType
import fs.stigma.driver.domain.repository.network.SystemLogRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemLogRepositoryImpl(
    private val logService: SystemLogService
) : SystemLogRepository {

    override fun sendSystemLog(
        type: DomainLogType,
        deviceId: String,
        shipmentId: Int?
    ) {
        // UNKNOWN logs are never sent.
        if (type == DomainLogType.UNKNOWN) return

        // A new scope on the IO dispatcher is created on every call and is not kept or cancelled.
        // The method returns before the request completes.
        val scope = CoroutineScope(Dispatchers.IO)

        val logDto = SystemLogBuilder.start()
            .setType(type)
            .setDeviceId(deviceId)
            .setShipmentId(shipmentId)
            .build()

        scope.launch {
            // A failed send is swallowed, so the caller cannot tell whether the log was delivered.
            try {
                logService.createSystemLog(logDto)
            } catch (e: Exception) {
                // Ошибка отправки лога игнорируется
            }
        }
    }
}
