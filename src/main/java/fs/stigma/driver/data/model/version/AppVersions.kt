/*
 * Wraps one page of version records; the JSON key content fills versions.
 */
package fs.stigma.driver.data.model.version

import com.google.gson.annotations.SerializedName

data class AppVersions(
    @SerializedName("content")
    val versions: List<AppVersionDto>,
    @SerializedName("page")
    val page: Int
)
