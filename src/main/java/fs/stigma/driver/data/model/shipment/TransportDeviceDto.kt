/*
 * One device on a transport, read by Gson from that transport's devices array.
 */
package fs.stigma.driver.data.model.shipment

import com.google.gson.annotations.SerializedName
import fs.stigma.driver.data.model.device.DeviceType
import fs.stigma.driver.data.model.device.TrackingOperator

data class TransportDeviceDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("imei")
    val imei: String?,
    @SerializedName("trackingOperator")
    val trackingOperator: TrackingOperator,
    @SerializedName("type")
    val type: DeviceType
)
