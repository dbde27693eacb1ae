package kg.gti.jointech.module.sdk.model

/**
 * Device authentication credentials
 */
data class DeviceCredentials(
    val key: String,
    val extra: Map<String, String> = emptyMap()
)
