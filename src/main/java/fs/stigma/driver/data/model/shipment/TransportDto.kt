/*
 * One transport from a shipment's transportList, parsed by Gson, holding its devices, fastenings,
 * registration number and codes.
 */
package fs.stigma.driver.data.model.shipment

import com.google.gson.annotations.SerializedName

data class TransportDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("devices")
    val devices: List<TransportDeviceDto>,
    @SerializedName("fastenings")
    val fastenings: List<FasteningDto>,
    @SerializedName("registrationNumber")
    val registrationNumber: String,
    @SerializedName("typeCode")
    val typeCode: String,
    @SerializedName("vehicleCode")
    val vehicleCode: String?,
    @SerializedName("vehicleName")
    val vehicleName: String?
)
