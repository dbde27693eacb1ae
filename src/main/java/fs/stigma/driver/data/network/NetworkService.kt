/*
 * Declares the single access point through which callers obtain each remote API service: updates,
 * shipments, authentication, storage, system logs and devices.
 */
package fs.stigma.driver.data.network

import fs.stigma.driver.data.network.service.AuthService
import fs.stigma.driver.data.network.service.DeviceService
import fs.stigma.driver.data.network.service.ShipmentService
import fs.stigma.driver.data.network.service.StorageService
import fs.stigma.driver.data.network.service.SystemLogService
import fs.stigma.driver.data.network.service.UpdateService

/**
 * Callers depend on this interface, so how each service is built stays with the implementation.
 */
interface NetworkService {

    fun getUpdateService(): UpdateService

    fun getShipmentService(): ShipmentService

    fun getAuthService(): AuthService

    fun getStorageService(): StorageService

    fun getLogService(): SystemLogService

    fun getDeviceService(): DeviceService
}
