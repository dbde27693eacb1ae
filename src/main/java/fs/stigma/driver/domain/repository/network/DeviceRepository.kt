/*
 * Looks up a device by its id or by its MAC address, each returned as a flow.
 */
package fs.stigma.driver.domain.repository.network

import fs.stigma.driver.domain.model.network.device.DomainDevice
import kotlinx.coroutines.flow.Flow

interface DeviceRepository {
    fun getDeviceById(id: String): Flow<DomainDevice>
    fun getDeviceByMac(mac: String): Flow<DomainDevice>
}
