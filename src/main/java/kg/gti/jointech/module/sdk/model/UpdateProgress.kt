package kg.gti.jointech.module.sdk.model

/**
 * Firmware update progress
 */
data class UpdateProgress(
    val progress: Int,
    val message: String? = null
)
