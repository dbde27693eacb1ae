/*
 * Declares the Retrofit call that posts driver credentials to the login endpoint.
 */
package fs.stigma.driver.data.network.service

import fs.stigma.driver.data.model.user.LoginRequest
import fs.stigma.driver.data.model.user.LoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthService {

    /**
     * The device name travels as a request header, separate from the credential body.
     */
    @POST("/driver-app/login")
    suspend fun login(
        @Header("DeviceName") deviceName: String,
        @Body credentials: LoginRequest
    ): Response<LoginResponse>
}
