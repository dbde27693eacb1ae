/*
 * Holds one shipment parsed by Gson from JSON: driver name parts, status, start and destination
 * storages, documents and the transports carrying it.
 */
package fs.stigma.driver.data.model.shipment

import com.google.gson.annotations.SerializedName
import fs.stigma.driver.data.model.storage.StorageDto

data class ShipmentDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("driverFirstName")
    val driverFirstName: String?,
    @SerializedName("driverLastName")
    val driverLastName: String?,
    @SerializedName("driverMiddleName")
    val driverMiddleName: String?,
    @SerializedName("status")
    val status: ShipmentStatus,
    @SerializedName("startStorage")
    val startStorage: StorageDto?,
    @SerializedName("destinationStorage")
    val destinationStorage: StorageDto?,
    @SerializedName("guides")
    val documents: List<ShipmentDocumentDto>?,
    @SerializedName("transportList")
    val transportList: List<TransportDto>
)
