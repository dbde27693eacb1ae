/*
 * Stateless helpers for the device's BLE protocol. parseRawData splits advertisement bytes into an
 * AD-type map that getImei reads. getWriteCmdContent, getCmdContent and prepareCmd build outgoing
 * packets, while parseRespContent splits incoming payloads into BleRespData records. The rest
 * convert between big-endian integers, hex strings and bytes, and prepareCmd and getCmdContent
 * append the ID from UniqueIDTool.getUniqueID.
 */
package fs.stigma.driver.data.bluetooth.connectivity

import android.bluetooth.le.ScanResult
import fs.stigma.driver.data.bluetooth.utils.tft.BleRespData
import fs.stigma.driver.data.bluetooth.utils.tft.UniqueIDTool
import java.io.ByteArrayOutputStream

object TftUtil {

    /**
     * Parse the raw BLE advertisement data into a map keyed by the AD type
     * byte (the first byte after the length), remapped for some vendor payloads.
     */
    fun parseRawData(rawData: ByteArray): HashMap<Byte, ByteArray> {
        val map = HashMap<Byte, ByteArray>()
        var i = 0
        while (i < rawData.size) {
            // Each AD structure starts with a length byte that counts the type byte and the
            // content, so the next structure begins length + 1 bytes later.
            val length = rawData[i].toInt() and 0xFF
            // Structures running past the end, or with length 2 or less (fewer than two content
            // bytes), are skipped but still stepped over. A zero length advances one byte.
            if (i + length + 1 <= rawData.size && length > 2) {
                var adType = rawData[i + 1]
                var content = rawData.copyOfRange(i + 2, i + length + 1)
                // Service-data content is stored whole, and its first two bytes may pick a
                // replacement key. For example, 05 16 AF BE 01 02 is stored under 0xFD as AF BE 01
                // 02. A later structure with the same key overwrites an earlier one.
                if (adType == 0x16.toByte() && content.size >= 2) {
                    if (content[0] == 0xaf.toByte() && content[1] == 0xde.toByte()) {
                        adType = 0xfe.toByte()
                    } else if (content[0] == 0xaf.toByte() && content[1] == 0xbe.toByte()) {
                        adType = 0xfd.toByte()
                    } else if (content[0] == 0xaf.toByte() && content[1] == 0xae.toByte()) {
                        adType = 0xae.toByte()
                    } else if (content[0] == 0xaa.toByte() && content[1] == 0xfe.toByte()) {
                        adType = 0xaa.toByte()
                    }
                    map[adType] = content
                } else {
                    map[adType] = content
                }
            }
            i += (length + 1)
        }
        return map
    }

    /**
     * Build the per-packet byte arrays for a write command, split into
     * 16-byte fragments. [pwd], if given, is written into the first fragment only.
     */
    fun getWriteCmdContent(cmdCode: Int, content: ByteArray, pwd: String?): List<ByteArray> {
        // Empty content yields one three-byte packet: flag 0x60 and the command code, with no
        // password or length byte.
        if (content.isEmpty()) {
            val arr = ByteArray(1)
            arr[0] = 0x60
            return listOf(arr + short2Bytes(cmdCode))
        }
        val cmd = short2Bytes(cmdCode)
        val result = content.asSequence().chunked(0x10).mapIndexed { idx: Int, chk: List<Byte> ->
            val chkArr = chk.toByteArray()
            return@mapIndexed ByteArrayOutputStream().use { bos: ByteArrayOutputStream ->
                val isLast = (idx + 1) * 0x10 >= content.size
                val fid = if (isLast) 0x60 else 0x40
                bos.write(idx or fid)
                bos.write(cmd)
                // The password bytes sit between the code and the length byte, in the first
                // fragment only.
                if (idx == 0 && !pwd.isNullOrEmpty()) {
                    bos.write(pwd.toByteArray())
                }
                bos.write(chkArr.size)
                bos.write(chkArr)
                bos.toByteArray()
            }
        }.toList()
        return result
    }

    /** Build the unlock-request payload (tag 0x02 + password + unique ID). */
    fun prepareCmd(pwd: String): ByteArray {
        return ByteArrayOutputStream().use { bos ->
            bos.write(2)
            bos.write(pwd.toByteArray())
            bos.write(hexString2Bytes(UniqueIDTool.getUniqueID()))
            bos.toByteArray()
        }
    }

    /** Wrap [content] with a command header, optionally appending the unique ID. */
    fun getCmdContent(head: ByteArray, content: ByteArray?, isNeedUniqueID: Boolean): ByteArray {
        val contentArr = content ?: ByteArray(0)
        // The 6 counted here stands for the unique ID appended below, so the length byte matches
        // only when that ID decodes to six bytes.
        val lenAdd = if (isNeedUniqueID) 6 else 0
        return ByteArrayOutputStream().use { bos ->
            bos.write(head)
            bos.write(contentArr.size + lenAdd)
            bos.write(contentArr)
            if (isNeedUniqueID) {
                bos.write(hexString2Bytes(UniqueIDTool.getUniqueID()))
            }
            bos.toByteArray()
        }
    }

    /** Extract the IMEI from a BLE scan result. */
    fun getImei(record: ScanResult): String? {
        try {
            val mp = parseRawData(record.scanRecord?.bytes ?: return null)
            if (record.device.name?.contains("Customs") == true) {
                return null
            }
            val imei: String?
            if (mp.containsKey(0xfd.toByte()) || mp.containsKey(0xfe.toByte())) {
                val imeiBytes = mp[if (mp.containsKey(0xfd.toByte())) 0xfd.toByte() else 0xfe.toByte()]
                    ?.copyOfRange(3, mp[if (mp.containsKey(0xfd.toByte())) 0xfd.toByte() else 0xfe.toByte()]!!.size)
                imei = imeiBytes?.let { String(it) }
            } else {
                val aaBytes = mp[0xaa.toByte()]
                val thirdByte = aaBytes?.getOrNull(2)
                // The fallback needs an 0xAA entry whose third byte is 11 and a device name
                // containing "321".
                imei = if (mp.containsKey(0xaa.toByte()) && aaBytes != null && thirdByte?.toInt() == 11 && record.device.name?.contains("321") == true) {
                    UniqueIDTool.bytes2HexString(aaBytes, 16)
                } else {
                    null
                }
            }
            return imei
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /** Parse a read/notification payload into a list of [BleRespData]. */
    fun parseRespContent(content: ByteArray): ArrayList<BleRespData> {
        val result = ArrayList<BleRespData>()
        // Each record is a tag byte, a big-endian command ID and a length byte. Input under four
        // bytes yields an empty list.
        if (content.size >= 4) {
            var i = 0
            while (true) {
                if (i + 3 >= content.size) {
                    break
                }
                val tag = content[i]
                // The tag's low four bits are the control code. Bit 0x40 marks a server request
                // and bit 0x20 a required reply.
                val controlCode = (tag.toInt() and 0xf).toByte()
                val isServerRequested = tag.toInt() and 0x40 != 0
                val isNeedReply = tag.toInt() and 0x20 != 0
                val cmdID = bytes2Short(content, i + 1)
                val len = content[i + 3].toInt() and 127
                val resp = BleRespData(if (isServerRequested) 1 else 0, controlCode, null, cmdID, isNeedReply, 0)
                // A set high bit marks an error record that carries no data and whose low seven
                // bits are the error code, so only the 4-byte header is consumed.
                if (content[i + 3].toInt() and 128 != 0) {
                    // 报错数据
                    resp.type = 2
                    resp.errorCode = (content[i + 3].toInt() and 127).toByte()
                    result.add(resp)
                    i += 4
                } else {
                    // For example, 41 01 02 01 05 parses to control code 1, server requested,
                    // command 258 and data 05.
                    val dataStart = i + 4
                    val dataEndExclusive = dataStart + len
                    // Data running past the end stops parsing, and the records already read are
                    // kept.
                    if (dataEndExclusive > content.size) {
                        break
                    }
                    resp.data = content.copyOfRange(dataStart, dataEndExclusive)
                    result.add(resp)
                    i += len + 4
                }
            }
        }
        return result
    }

    /** Decode a two-byte major.minor.rev version tuple starting at [index], plus a build byte. */
    fun parseSoftwareVersion(bytes: ByteArray, index: Int): String {
        if (bytes.size < index + 3) {
            return ""
        }
        val bytesShort = bytes2Short(bytes, index)
        // Major is the top three bits of the first byte, minor the next six bits and rev the low
        // seven. For example, 22 85 00 gives "1.5.05".
        val major = (bytes[index].toInt() and 0xFF) shr 5
        val minor = (bytesShort and 0x1FFF) shr 7
        val rev = bytesShort and 0x007F
        // The third byte is appended as a hex build suffix only when it is non-zero and the array
        // is not seven bytes long.
        return if (bytes[index + 2].toInt() != 0 && bytes.size != 7) {
            String.format("%d.%d.%02d 0x%02X", major, minor, rev, bytes[index + 2])
        } else {
            String.format("%d.%d.%02d", major, minor, rev)
        }
    }

    /** Read two bytes starting at [offset] as an unsigned 16-bit value. */
    fun bytes2Short(bytes: ByteArray, offset: Int): Int {
        // This throws IllegalArgumentException when fewer than two bytes remain. For example, 07
        // DE reads as 2014.
        require(bytes.size - offset >= 2) { "Invalid bytes length" }
        return (bytes[offset].toInt() and 0xFF shl 8) or (bytes[offset + 1].toInt() and 0xFF)
    }

    /** Big-endian unsigned 32-bit encoding. */
    fun unsignedInt2Bytes(number: Long): ByteArray =
        byteArrayOf(
            (number shr 24).toByte(),
            (number shr 16).toByte(),
            (number shr 8).toByte(),
            number.toByte()
        )

    /** Big-endian 16-bit encoding. */
    fun short2Bytes(number: Int): ByteArray =
        byteArrayOf(
            (number shr 8).toByte(),
            number.toByte()
        )

    /**
     * Parse a hexadecimal string into a byte array.
     * Supports an optional "0x" prefix.
     */
    fun hexString2Bytes(hexStr: String): ByteArray {
        // Only an exact lowercase "0x" is stripped. An odd-length string gets a leading zero, so
        // "abc" becomes 0A BC.
        var h = hexStr.removePrefix("0x")
        if (h.length % 2 != 0) {
            h = "0$h"
        }
        val len = h.length / 2
        val myBuff = ByteArray(len)
        for (i in 0 until len) {
            val j = i * 2
            val high = Character.digit(h[j], 16) shl 4
            val low = Character.digit(h[j + 1], 16)
            myBuff[i] = (high + low).toByte()
        }
        return myBuff
    }

/**
 * Format a response into the ``type:controlCode:errorCode`` structure.
 */
fun generateBleResponse(resp: BleRespData): String {
    // Type 2 maps to 1 and every other type to 0. For example, an error with control code 3 and
    // error code 5 becomes "1:3:5", which parseBleResp splits back into 1, 3 and 5, turning
    // non-numeric parts into 0.
    return "${if (resp.type == 2) 1 else 0}:${resp.controlCode}:${resp.errorCode}"
    }

    /** Parse a response key back into its ``[isError, controlCode, errorCode]`` tuple. */
    fun parseBleResp(bleResp: String):List<Int> =
        bleResp.split(':').map{ it.toIntOrNull()?:0}
}
