/*
 * Holds version search filters plus page number and size; the debug property uses the JSON key
 * debugVersion.
 */
package fs.stigma.driver.data.model.version

import com.google.gson.annotations.SerializedName

data class VersionSearchDto(
    @SerializedName("appTypes")
    val appTypes: Set<AppType>,
    @SerializedName("debugVersion")
    val debug: Boolean,
    @SerializedName("latestOnly")
    val latestOnly: Boolean,
    @SerializedName("page")
    val page: Int,
    @SerializedName("size")
    val size: Int
)
