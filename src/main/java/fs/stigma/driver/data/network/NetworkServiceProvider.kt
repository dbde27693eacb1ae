/*
 * Hands out Retrofit service proxies that all share one Retrofit and one OkHttp client, both built
 * on the first getter call. One interceptor sits on the path of every call. It reads the token
 * from PreferenceManager at request time, adds the header, and lets the request through. On the
 * way back it reports non-2xx responses to FirebaseLogger. The response then reaches the service
 * unchanged. The base URL is taken from SettingsService only once, when the lazy block runs.
 */
package fs.stigma.driver.data.network

import android.content.Context
import fs.stigma.driver.data.network.service.AuthService
import fs.stigma.driver.data.network.service.DeviceService
import fs.stigma.driver.data.network.service.ShipmentService
import fs.stigma.driver.data.network.service.StorageService
import fs.stigma.driver.data.network.service.SystemLogService
import fs.stigma.driver.data.network.service.UpdateService
import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.data.utils.settings.SettingsService
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services on SettingsService.baseUrl; every request carries the saved token
 * (already "type token", as UserMapper joins them), and every failed response is written to the
 * network log.
 */
class NetworkServiceProvider(
    private val context: Context,
    private val settingsService: SettingsService,
    private val preferenceManager: PreferenceManager,
    private val firebaseLogger: FirebaseLogger
) : NetworkService {

    /**
     * This is built on the first getter call and then kept. A later change of
     * settingsService.baseUrl does not reach this instance.
     */
    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = preferenceManager.getToken()
                // The token is read anew for each request, so a login or logout counts from the
                // next call without rebuilding the client. An empty token sends no Authorization
                // header at all.
                val request = chain.request().newBuilder().apply {
                    if (token.isNotEmpty()) header("Authorization", token)
                }.build()
                val response = chain.proceed(request)
                // Only non-2xx codes are logged, for example 401 or 500. An exception thrown by
                // proceed, such as no network, is not caught here and goes straight to the caller.
                if (!response.isSuccessful) {
                    firebaseLogger.addNetworkLog(
                        request.url().toString(),
                        response.code(),
                        response.message()
                    )
                }
                // The error response is returned as it is, so the caller still sees its code and
                // body.
                response
            }
            .build()
        Retrofit.Builder()
            .baseUrl(settingsService.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each getter makes a new proxy through Retrofit.create, and every proxy shares the one client
     * and interceptor above.
     */
    override fun getUpdateService(): UpdateService = retrofit.create(UpdateService::class.java)

    override fun getShipmentService(): ShipmentService = retrofit.create(ShipmentService::class.java)

    override fun getAuthService(): AuthService = retrofit.create(AuthService::class.java)

    override fun getStorageService(): StorageService = retrofit.create(StorageService::class.java)

    override fun getLogService(): SystemLogService = retrofit.create(SystemLogService::class.java)

    override fun getDeviceService(): DeviceService = retrofit.create(DeviceService::class.java)
}
