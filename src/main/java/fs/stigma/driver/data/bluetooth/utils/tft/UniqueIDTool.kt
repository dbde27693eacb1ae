package fs.stigma.driver.data.bluetooth.utils.tft

import java.util.UUID

/**
 * The app's 6-byte ID that Topflytech commands carry, and hex text of byte arrays.
 */
object UniqueIDTool {
    private val uniqueID = UUID.randomUUID().toString().replace("-", "").take(12).uppercase()

    /**
     * Twelve hex characters, the same for the whole run of the app.
     */
    fun getUniqueID(): String = uniqueID

    /**
     * Hex text of the bytes from start to the end; null when there are none.
     */
    fun bytes2HexString(bytes: ByteArray?, start: Int): String? {
        if (bytes == null || start >= bytes.size) return null
        return bytes.copyOfRange(start, bytes.size).joinToString("") { "%02X".format(it) }
    }
}
