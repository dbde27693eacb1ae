package kg.gti.jointech.module.sdk.model

/**
 * Plugin information
 */
data class PluginInfo(
    val name: String,
    val version: String,
    val country: String,
    val author: String,
    val description: String
)
