package kg.gti.jointech.module.sdk.model

/**
 * Device response
 */
data class DeviceResponse(
    val success: Boolean,
    val data: String,
    val errorCode: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
