/*
 * Holds a token string and its type, parsed from JSON by Gson.
 */
package fs.stigma.driver.data.model.user

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token")
    val token: String,
    @SerializedName("type")
    val type: String
)
