package kg.gti.jointech.module.sdk.model

/**
 * Connection result
 */
data class ConnectionResult(
    val success: Boolean,
    val message: String? = null
)
