package kg.gti.jointech.module.sdk.model

/**
 * Authentication result
 */
data class AuthResult(
    val success: Boolean,
    val message: String? = null
)
