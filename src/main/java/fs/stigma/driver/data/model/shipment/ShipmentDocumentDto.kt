/*
 * Holds one shipment document's customs operation kind and its destination customs code, which may
 * be null.
 */
package fs.stigma.driver.data.model.shipment

import com.google.gson.annotations.SerializedName

data class ShipmentDocumentDto(
    @SerializedName("cargoCustomsOperations")
    val cargoCustomsOperations: ShipmentDocumentCustomOperation,
    @SerializedName("destinationCustomsCode")
    val code: String?
)
