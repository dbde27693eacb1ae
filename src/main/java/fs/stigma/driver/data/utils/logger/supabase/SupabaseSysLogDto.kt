/*
 * Carries one system log entry as a Gson-mapped object whose snake_case JSON keys come from the
 * SerializedName annotations.
 */
package fs.stigma.driver.data.utils.logger.supabase

import com.google.gson.annotations.SerializedName

/**
 * Every field except appName must be passed, and all except level accept null.
 */
data class SupabaseSysLogDto(
  @SerializedName("level") val level: String,
  @SerializedName("user_login") val userLogin: String?,
  @SerializedName("error_message") val errorMessage: String?,
  @SerializedName("stack_trace") val stackTrace: String?,
  @SerializedName("mobile_model") val mobileModel: String?,
  @SerializedName("mobile_name") val mobileName: String?,
  @SerializedName("app_name") val appName: String = "STIGMA_DRIVER",
  @SerializedName("version") val version: String?
)
