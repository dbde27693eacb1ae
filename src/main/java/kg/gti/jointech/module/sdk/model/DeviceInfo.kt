package kg.gti.jointech.module.sdk.model

/**
 * Device information
 */
data class DeviceInfo(
    val model: String,
    val serialNumber: String,
    val firmwareVersion: String,
    val batteryLevel: Int,
    val lastSeen: Long
)
