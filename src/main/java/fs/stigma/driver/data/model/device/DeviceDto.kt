/*
 * Gson-mapped device record: each property reads the JSON key of the same name, and enum
 * properties are matched by constant name.
 */
package fs.stigma.driver.data.model.device

import com.google.gson.annotations.SerializedName

/**
 * Every property except id and type is declared nullable, so absent or null JSON values are
 * expected for those fields.
 */
data class DeviceDto(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: DeviceType,
    @SerializedName("lastBattery") val lastBattery: Int?,
    @SerializedName("mac") val mac: String?,
    @SerializedName("activeShipmentId") val activeShipmentId: Int?,
    @SerializedName("lastLocationStatus") val lastLocationStatus: List<LastLocationStatus>?,
    @SerializedName("lastLocationDateTime") val lastLocationDateTime: String?,
    @SerializedName("trackingOperator") val trackingOperator: TrackingOperator?,
    @SerializedName("password") val password: String?,
)
