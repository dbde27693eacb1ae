/*
 * Declares two Retrofit lookups that each fetch one device, keyed either by id or by MAC address.
 */
package fs.stigma.driver.data.network.service

import fs.stigma.driver.data.model.device.DeviceDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DeviceService {

    @GET("/driver-app/devices/find-by-id")
    suspend fun getDeviceById(@Query("id") id: String): Response<DeviceDto>

    @GET("/driver-app/devices/find-by-mac")
    suspend fun getDeviceByMac(@Query("mac") mac: String): Response<DeviceDto>
}
