package ru.taltatia.nfc.pn01

/**
 * Builds the command text in the seal's own "key:value;" form that SealInfo.parse reads.
 */
object CommandConstructor {
    fun createMessage(code: Int, imei: String, serialNumber: Int, version: String, userId: String): String {
        return "CMD:$code;IME:$imei;SN:$serialNumber;SW:$version;UID:$userId"
    }
}
