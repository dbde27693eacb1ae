/*
 * Holds one storage entry read from JSON by Gson; name may be null.
 */
package fs.stigma.driver.data.model.storage

import com.google.gson.annotations.SerializedName

data class StorageDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String?
)
