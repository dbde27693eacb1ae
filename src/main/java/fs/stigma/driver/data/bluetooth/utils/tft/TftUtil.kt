/*
 * Encodes and decodes the byte frames used to talk to a lock over BLE. parseRawData splits an
 * advertising scan record into length-prefixed entries keyed by a type byte, and getImei reads an
 * identifier from those entries. getWriteCmdContent, prepareCmd and getCmdContent build outgoing
 * frames, using short2Bytes and hexString2Bytes. parseResp and parseRespContent walk incoming
 * bytes. generateBleResponse and parseBleResp turn a decoded response into a colon-separated
 * string and back, and the object holds no state, so its calls can run in any order.
 */
package fs.stigma.driver.data.bluetooth.utils.tft

import com.clj.fastble.data.BleDevice
import fs.stigma.driver.data.bluetooth.connectivity.BleDeviceData
import java.io.ByteArrayOutputStream
import java.io.IOException

object TftUtil {
    /**
     * Walks entries made of a length byte, a type byte and data, where the length counts the type
     * byte plus the data. Example: bytes 03 16 AF DE give length 3, type 0x16 (22) and data AF DE,
     * which the first type 22 branch stores under 0xFE. A later entry with the same key overwrites
     * the earlier one.
     */
    fun parseRawData(rawData: ByteArray): HashMap<Byte, ByteArray> {
        val dataMap = HashMap<Byte, ByteArray>()
        var i = 0
        while (i < rawData.size) {
            // 第一个字节表示数据的长度
            val length: Int = rawData[i].toInt() and 0xFF
            // 检查下一个数据长度是否合理
            if (i + 1 + length > rawData.size) {
                break
            }
            // Entries of length 2 or less hold at most one data byte, but the type 22 checks below
            // read two, so these entries are skipped and not stored.
            if (length <= 2) {
                i += 1 + length
                continue
            }

            // 第二个字节表示设备类型
            var deviceType: Byte = rawData[i + 1]
            // 获取设备数据
            val deviceData = rawData.copyOfRange(i + 2, i + 1 + length)
            // Type 22 entries get a new key chosen by their first two data bytes, which is how
            // getImei finds them; other type 22 entries stay under 22.
            if (deviceType == 22.toByte()) {
                val type: Byte = deviceData[0]
                if (type == 0xAF.toByte() && deviceData[1] == 0xDE.toByte()) {
                    deviceType = 0xFE.toByte()
                } else if (type == 0xAF.toByte() && deviceData[1] == 0xBE.toByte()) {
                    deviceType = 0xFD.toByte()
                } else if (type == 0xAF.toByte() && deviceData[1] == 0xAE.toByte()) {
                    deviceType = 0xAE.toByte()
                } else if (type == 0xAA.toByte() && deviceData[1] == 0xFE.toByte()) {
                    deviceType = 0xAA.toByte()
                }
            }


            // 将数据保存到 map 中
            dataMap[deviceType] = deviceData
            // 移动到下一个数据解析开始位置
            i += 1 + length
        }
        return dataMap
    }

    /**
     * Splits content into chunks of at most 16 bytes, one packet each: a control byte, the
     * two-byte command code, the password on the first packet only, a one-byte chunk length, then
     * the chunk. Example: 20 content bytes give packetCount 2, so packet 0 gets control 0x40 and
     * 16 bytes, and packet 1 gets 0x61 and 4 bytes. Empty content gives one packet, 0x60 plus the
     * code, with no length byte.
     */
    fun getWriteCmdContent(cmdCode: Int, content: ByteArray, pwd: String?): List<ByteArray> {
        val maxLength = 16
        val arrayList: MutableList<ByteArray> = ArrayList()
        val headCmdBytes = short2Bytes(cmdCode)
        val cmdContentLen = content.size
        val packetCount = cmdContentLen / maxLength + (if (cmdContentLen % maxLength == 0) 0 else 1)
        val outputStream = ByteArrayOutputStream()
        try {
            if (cmdContentLen > 0) {
                for (i in 0 until packetCount) {
                    var end = (i + 1) * maxLength;
                    if (end > cmdContentLen) {
                        end = cmdContentLen;
                    }
                    val cmdContent = content.copyOfRange(i * maxLength, end);
                    // Every packet has bit 0x40 and the last also has 0x20, with the index in the
                    // low bits; an index above 0x1F would overlap the flag bits.
                    val cmd = (if (i == packetCount - 1) 0x60 or i else 0x40 or i).toByte();
                    // The one stream is reused for each packet, so it is reset before the next
                    // packet is built.
                    outputStream.reset();
                    outputStream.write(byteArrayOf(cmd))
                    outputStream.write(headCmdBytes)
                    if (!pwd.isNullOrEmpty() && i == 0) {
                        outputStream.write(pwd.toByteArray(Charsets.UTF_8))
                    }
                    // write(Int) keeps only the low byte, which is enough because a chunk holds at
                    // most 16 bytes.
                    outputStream.write(cmdContent.size);
                    outputStream.write(cmdContent, 0, cmdContent.size);
                    val valueCmd = outputStream.toByteArray();
                    arrayList.add(valueCmd);
                }
            } else {
                arrayList.add(byteArrayOf(0x60, headCmdBytes[0], headCmdBytes[1]))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                outputStream.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return arrayList
    }

    /**
     * Builds 0x02, then the password as UTF-8, then the bytes decoded from UniqueIDTool's hex ID,
     * with no length byte, unlike getCmdContent.
     */
    fun prepareCmd(pwd: String): ByteArray {
        val outputStream = ByteArrayOutputStream();
        outputStream.write(0x02);
        outputStream.write(pwd.toByteArray(Charsets.UTF_8));
        val valueBytes = hexString2Bytes(UniqueIDTool.getUniqueID());
        outputStream.write(valueBytes)
        return outputStream.toByteArray()
    }

    /**
     * Frames head, one length byte, content and, if asked, the ID bytes. The length counts 6 extra
     * bytes for the ID, so 4 content bytes with the ID give a length byte of 10. Null content
     * counts as empty, and write(Int) keeps only the low byte of the length.
     */
    fun getCmdContent(head: ByteArray, content: ByteArray?, isNeedUniqueID: Boolean): ByteArray {
        var content = content
        if (content == null) {
            content = ByteArray(0)
        }
        var length = content.size
        if (isNeedUniqueID) {
            length += 6
        }
        val outputStream = ByteArrayOutputStream()
        try {
            outputStream.write(head)
            outputStream.write(length)
            outputStream.write(content)
            if (isNeedUniqueID) {
                outputStream.write(hexString2Bytes(UniqueIDTool.getUniqueID()))
            }
            return outputStream.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached only when a write throws IOException, giving an empty frame.
        return ByteArray(0)
    }

    /**
     * For a 0xFD entry, drops the first three data bytes and decodes the rest as UTF-8; a record
     * with 0xFE but no 0xFD entry ends in null. For a 0xAA entry, the third data byte must be 11
     * and the name must contain "321" before the bytes are hex-encoded. Any exception, such as a
     * null scanRecord or a short entry, also gives null.
     */
    fun getImei(bleDevice: BleDevice): String? {
        try {
            val rawData = bleDevice.scanRecord
            val dataMap = parseRawData(rawData!!)
            if (dataMap.containsKey(0xFE.toByte()) || dataMap.containsKey(0xFD.toByte())) {
                val deviceData = dataMap[0xFD.toByte()]
                if (deviceData != null) {
                    val data = deviceData.copyOfRange(3, deviceData.size)
                    return String(data, Charsets.UTF_8)//规格:厂家前两位+MCU+设备；厂家ID长度为2位十六进制，后面ASISC码字符串
                }
            } else if (dataMap.containsKey(0xAA.toByte())) {
                val deviceIdData = dataMap[0xAA.toByte()]
                if (deviceIdData != null && deviceIdData[2] == 11.toByte()) {
                    if (bleDevice.name != null && bleDevice.name.contains("321")) {
                        return UniqueIDTool.bytes2HexString(deviceIdData, 16)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Moves one byte at a time looking for the three-byte BleDeviceData.unlockHead and reads the
     * status two bytes after it. Example: the head followed by 01 31 gives the 0x31 message. If no
     * head appears before fewer than three bytes remain, the result is "Unknown error".
     */
    fun parseResp(respContent: ByteArray): String {
        var i = 0
        while (true) {
            if (i + 3 > respContent.size) {
                return "Unknown error"
            }
            val checkUnlockHead = byteArrayOf(respContent[i], respContent[i + 1], respContent[i + 2])
            if (checkUnlockHead.contentEquals(BleDeviceData.unlockHead)) {
                // When nothing follows at i+4, a frame that ends right after i+3, with low seven
                // bits equal to 1, counts as a password error.
                if (i + 5 > respContent.size) {
                    return if (i + 4 == respContent.size && (respContent[i + 3].toInt() and 0x7F) == 1) {
                        "Password error"
                    } else {
                        "Unknown error"
                    }
                }
                val respData = respContent[i + 4];
                if ((respData.toInt() and 0XFF) == 0XFF) {
                    return "Password Error"
                }
                return parseLockStatus(respData.toInt())
            }
            i += 1
        }
    }

    /**
     * A signed byte passed in as a negative Int is shifted by 256, so -79 becomes 177 (0xB1),
     * which falls to the else branch.
     */
    private fun parseLockStatus(type: Int): String {
        val typeTemp = if (type < 0) type + 256 else type
        return when (typeTemp) {
            0x31 ->
                //BLE unlock successfully, unlock status;
                "BLE unlock successfully, unlock status"

            0x32 ->
                //BLE unlock successful and plug out rope time out. lock...;
                "BLE unlock successful and plug out rope time out. lock..."

            0x33 ->
                //BLE unlock failed, out of built in Geofence lock, lock status.;
                "BLE unlock failed, out of built in Geofence lock, lock status."

            0x34 ->
                //BLE unlock error, lock status.;
                "BLE unlock error, lock status."

            0x35 ->
                //BLE unlock successfully, wait for time out, unlock status.;
                "BLE unlock successfully, wait for time out, unlock status."

            0x36 ->
                //Rope cut, BLE unlock error, rope cut and BLE unlock error.;
                "Rope cut, BLE unlock error, rope cut and BLE unlock error."

            0x37 ->
                //Bluetooth lock successfully, lock status.;
                "Bluetooth lock successfully, lock status."

            else ->
                "Unknown error"
        }
    }

    /**
     * Decodes records that each start with a 4-byte header: a control byte, a big-endian query
     * index, and a byte whose top bit marks an error and whose low seven bits give the data length
     * or the error code. Bit 0x40 of the control byte sets state to 1, bit 0x20 sets isPreKey, and
     * the low nibble is controlCode. Example: 41 00 05 02 AA BB gives state 1, controlCode 1,
     * queryIndex 5 and data AA BB.
     */
    fun parseRespContent(content: ByteArray): ArrayList<BleRespData> {
        val bleRespData = ArrayList<BleRespData>()
        if (content.size < 4) {
            return bleRespData
        }
        var end = 0
        while (end + 4 <= content.size) {
            val controlCode = content[end]
            val queryIndex = bytes2Short(content, end + 1)
            val dataLength = (content[end + 3].toInt() and 0x7F).toByte()
            val bizCmd = BleRespData(
                state = if ((controlCode.toInt() and 0x40) == 0x40) 1 else 0,
                controlCode = (controlCode.toInt() and 0x0F).toByte(),
                queryIndex = queryIndex,
                isPreKey = (controlCode.toInt() and 0X20) == 0X20
            )
            // Error records carry no data, so the cursor moves past the 4-byte header only.
            if ((content[end + 3].toInt() and 0X80) == 0X80) {
                //有问题
                bizCmd.type = 2
                bizCmd.errorCode = (content[end + 3].toInt() and 0x7F).toByte()
                bleRespData.add(bizCmd)
                end += 4
                continue
            }
            // A record whose data runs past the end stops parsing, while the records decoded
            // before it are still returned; trailing bytes shorter than a header are ignored.
            if (end + 4 + dataLength > content.size) {
                break
            }
            val data = content.copyOfRange(end + 4, end + 4 + dataLength)
            end += 4 + dataLength
            bizCmd.data = data
            bleRespData.add(bizCmd)
        }
        return bleRespData
    }

    /**
     * 数组中bytes转short 高字节在前低字节在后
     */
    fun bytes2Short(bytes: ByteArray?, offset: Int): Int {
        // Needs at least two bytes from offset. The masks undo sign extension, so 0x01 0xF4 gives
        // 500 and 0xFF 0xFF gives 65535.
        if (bytes == null || bytes.isEmpty() || bytes.size <= offset || bytes.size - offset < 2) {
            // 处理异常情况
            throw IllegalArgumentException("Invalid bytes length");
        }
        return ((bytes[offset].toInt() shl 8) and 0xFF00) or (bytes[offset + 1].toInt() and 0xFF);
    }

    /**
     * 数字转换成数组
     */
    fun unsignedInt2Bytes(number: Long): ByteArray {
        // Writes the low 32 bits big-endian, filling from the last index, so 500 gives 00 00 01 F4
        // and any higher bits are dropped.
        var number = number
        val length = 4
        val ret = ByteArray(length)
        for (i in length - 1 downTo 0) {
            ret[i] = (number and 0XFF).toByte()
            number = number shr 8
        }
        return ret
    }

    /**
     * 数字转换成数组
     */
    fun short2Bytes(number: Int): ByteArray {
        // The modulus is 256, so each round keeps the low byte; reversing puts the high byte
        // first, so 0x0102 gives 01 02.
        var number = number
        val ret = ByteArray(2)
        for (i in 0..1) {
            ret[i] = (number % (Byte.MAX_VALUE * 2 + 2)).toByte()
            number = number shr 8
        }
        return ret.reversedArray()
    }

    /**
     * 16进制字符串转16进制Byte数组
     */
    fun hexString2Bytes(hexStr: String): ByteArray {
        // Removes every "0x" and pads an odd length with a leading zero, so "abc" gives 0A BC; a
        // pair that is not hex throws NumberFormatException.
        var hexStr = hexStr
        hexStr = hexStr.replace("0x", "")
        val sb = StringBuffer(hexStr)
        if (sb.length % 2 != 0) {
            sb.insert(0, '0')
        }
        val len = sb.length / 2
        val result = ByteArray(len)
        for (i in 0 until len) {
            val singeByte = sb.substring(i * 2, i * 2 + 2)
            result[i] = singeByte.toInt(16).toByte()
        }
        return result
    }

    /**
     * Generating APP response
     */
    fun generateBleResponse(respData: BleRespData): String {
        val sb = StringBuilder()
        // The format is "flag:command:errorCode", with flag 1 only when type is 2;
        // parseBleResp reads it back.
        if (respData.type == 2) sb.append("1")
        else
            sb.append("0")
        // The middle field holds queryIndex; for example type 2, index 5 and code 3 give "1:5:3".
        sb.append(":" + respData.queryIndex)
        sb.append(":" + respData.errorCode)
        return sb.toString()
    }

    fun parseBleResp(bleResp: String): List<Int> {
        // Every field must parse as an Int, or toInt throws NumberFormatException; "1:5:3" gives
        // [1, 5, 3].
        return bleResp.split(":").map { it.toInt() }
    }

    /**
     * Each constant carries a lowercase string in status.
     */
    enum class ResponseStatuses(val status: String) {
        DEVICE_READY("device_ready"), LOCK_STATUS("lock_status")
    }
}
