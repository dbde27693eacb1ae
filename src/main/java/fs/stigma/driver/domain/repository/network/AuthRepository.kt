/*
 * Logs in with device name, vehicle number and PIN, and streams the server reply. The url may be
 * null.
 */
package fs.stigma.driver.domain.repository.network

import fs.stigma.driver.domain.model.user.DomainLoginResponse
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    fun login(
        url: String?,
        deviceName: String,
        vehicleNumber: String,
        pinCode: String,
    ): Flow<DomainLoginResponse>
}
