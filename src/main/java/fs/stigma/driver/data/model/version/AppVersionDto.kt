/*
 * Describes one app build read from JSON: its kind, version, file name and forced-update flag.
 */
package fs.stigma.driver.data.model.version

import com.google.gson.annotations.SerializedName

/**
 * The JSON key debugVersion fills the debug property.
 */
data class AppVersionDto(

    @SerializedName("id")
val id: Int,
@SerializedName("createdAt")
val createdAt: String,
@SerializedName("appType")
val appType: AppType,
@SerializedName("version")
val version: String,
@SerializedName("fileName")
val fileName: String,
@SerializedName("forceUpdate")
val forceUpdate: Boolean,
@SerializedName("debugVersion")
val debug: Boolean
)
