package kg.gti.jointech.module.sdk.model

import kg.gti.jointech.module.sdk.types.CommandType

/**
 * Device command
 */
data class DeviceCommand(
    val type: CommandType,
    val parameters: Map<String, Any> = emptyMap(),
    val timeout: Long = 15000
)
