/*
 * Runs a login request and emits exactly one domain login response for each collection of the
 * flow. The server URL is written to settings before the request is made. A successful HTTP
 * response maps its body. An unsuccessful response maps its error message with no body. An
 * exception is first logged to Firebase with the device name, then mapped the same way, so the
 * flow completes normally rather than throwing.
 */
package fs.stigma.driver.data.repository.network

import fs.stigma.driver.data.model.user.LoginRequest
import fs.stigma.driver.data.network.error.getErrorMessage
import fs.stigma.driver.data.network.service.AuthService
import fs.stigma.driver.data.utils.logger.firebase.FirestoreTag
import fs.stigma.driver.data.utils.mapper.UserMapper
import fs.stigma.driver.data.utils.settings.SettingsService
import fs.stigma.driver.domain.repository.network.AuthRepository
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import kotlinx.coroutines.flow.flow

class AuthRepositoryImpl(
    private val authService: AuthService,
    private val settingsService: SettingsService,
    private val firebaseLogger: FirebaseLogger
) : AuthRepository {

    /**
     * One mapper is shared by all calls, and it builds both success and error responses.
     */
    val userMapper = UserMapper()

    override fun login(
        url: String?,
        deviceName: String,
        vehicleNumber: String,
        pinCode: String
    ) = flow {
        // Stored even when null, and before the request, so the request uses this URL.
        settingsService.url = url

        try {
            val response = authService.login(deviceName, LoginRequest(vehicleNumber, pinCode))

            if (response.isSuccessful) {
                emit(
                    userMapper.toDomainLoginResponse(
                        loginResponse = response.body()
                    )
                )
            } else {
                // A non-2xx status still completes the flow, carrying the server's error text
                // instead of a body.
                emit(
                    userMapper.toDomainLoginResponse(
                        loginResponse = null,
                        error = response.getErrorMessage()
                    )
                )
            }
        }
        catch (e: Exception) {
            // The device name is attached under "key" so a failed login can be matched to its
            // device.
            firebaseLogger.addSystemLog(FirestoreTag.LOGIN.description, e, mapOf("key" to deviceName))
            emit(
                userMapper.toDomainLoginResponse(
                    loginResponse = null,
                    error = e.getErrorMessage()
                )
            )
        }
    }
}
