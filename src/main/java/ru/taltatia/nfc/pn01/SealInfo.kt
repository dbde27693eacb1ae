package ru.taltatia.nfc.pn01

/**
 * imei and version stay null until parsed. Writing a command needs both.
 */
data class SealInfo(
    var serialNumber: Int? = 0,
    var batteryPercentage: Int = 0,
    var isLocked: Boolean = false,
    var isPinInserted: Boolean = false,
    var imei: String? = null,
    var version: String? = null
)
