/*
 * Gson body of a fastening reference, carrying only its string id.
 */
package fs.stigma.driver.data.model.shipment

import com.google.gson.annotations.SerializedName

data class FasteningDto(
    @SerializedName("id")
    val id: String
)
