/*
 * Turns a text reply from a Bluetooth seal into a ResponseResult, using the parsing rules for the
 * SealType given at construction. Text protocols are matched by regex or substring to a
 * CommandType. TOPFLYTECH replies are turned back into raw bytes and decoded through TftUtil. The
 * getInfo flag is honoured only for TOPFLYTECH and ATELEMATICS, where it extracts BleDeviceInfo
 * instead of a command status. Unrecognised replies return Success with CommandType.NONE rather
 * than Error, so callers must check the command as well as the variant.
 */
package fs.stigma.driver.data.bluetooth.connectivity

import android.util.Log
import fs.stigma.driver.data.bluetooth.utils.tft.UniqueIDTool

class ResponseParser(private val type: SealType) {

    /**
     * The when covers every SealType, so a new enum entry needs a branch here; JOINTECH_709A and
     * AGAT share one parser.
     */
    fun parse(response: String, getInfo: Boolean = false): ResponseResult {
        return when (type){
            SealType.JOINTECH_709A, SealType.AGAT -> parseJointech709(response)
            SealType.JOINTECH_701 -> parseJointech701(response)
            SealType.TOPFLYTECH -> parseTopflytech(response, getInfo)
            SealType.ATELEMATICS -> parseAtelematics(response, getInfo)
        }
    }

    private fun parseAtelematics(message: String, getInfo: Boolean): ResponseResult {
        if (getInfo) {
            // Get-info needs a valid status match, and only its battery value is kept; the other
            // three fields are left empty.
            val status = parseAtelematicsStatus(message) ?: return ResponseResult.Error(CommandType.GET_INFO, "Ошибка: не удалось получить статус. Ответ устройства: $message")
            return ResponseResult.Success(CommandType.GET_INFO, BleDeviceInfo(status.second, "", "", ""))
        }

        // Phrases are matched case-insensitively after trimming, and the success phrase is checked
        // before the failure wording.
        val normalized = message.trim().lowercase()

        if (normalized.contains("open lock success")) return ResponseResult.Success(CommandType.OPEN)
        if (normalized.contains("open lock fail") ||
            normalized.contains("open lock error") ||
            normalized.contains("[nack]")
        ) {
            return ResponseResult.Error(CommandType.OPEN, "Wrong password")
        }

        // With no phrase present, a status report whose lock state is 1 also counts as opened;
        // anything else, including no match, gives NONE.
        val status = parseAtelematicsStatus(message)
        if (status != null && status.first == 1) return ResponseResult.Success(CommandType.OPEN)

        return ResponseResult.Success(CommandType.NONE)
    }

    /**
     * Returns lock state and battery from the last match whose battery lies in 0..100, so
     * "*269#,1,85,x,y," yields 1 to 85, while "*269#,0,150,a,b," is skipped.
     */
    private fun parseAtelematicsStatus(message: String): Pair<Int, Int>? {
        return ATELEMATICS_STATUS_REGEX.findAll(message)
            .mapNotNull { match ->
                val lockState = match.groupValues[1].toIntOrNull()
                val battery = match.groupValues[2].toIntOrNull()

                if (lockState == null || battery == null || battery !in 0..100) {
                    null
                } else {
                    lockState to battery
                }
            }
            .lastOrNull()
    }

    private fun parseJointech709(message: String): ResponseResult {
        // Success when the flag is true, otherwise Error with a lazily built message.
        fun handleWithStatus(isSuccess: Boolean, type: CommandType, message: () -> String): ResponseResult{
            return if (isSuccess)
                ResponseResult.Success(type)
            else{
                ResponseResult.Error(type, message())
            }
        }

        // The earliest known command token anywhere in the reply selects the branch; a reply with
        // no token gives NONE.
        val find = Regex("(ELOCK,5|BASE,84|DEBUG,29|BASE,1|BASE,6|GSENS,1|GSENS,2|BASE,7|DEBUG,87|BASE,2)").find(message)

        if (find == null) return ResponseResult.Success(CommandType.NONE)

        val command= find.value
        val message = message.trim()
        // Only a reply ending in "0)" succeeds for OPEN and DELETE_FILE. For example,
        // "(..BASE,84,1)" fails, reporting the second-to-last character '1' as status; a reply
        // under two characters reports '?'.
        val isSuccess = message.endsWith("0)")
        val statusCode = message.getOrNull(message.length - 2) ?: '?'

        return when(command){
            "ELOCK,5" -> handleWithStatus(isSuccess, CommandType.OPEN){"Wrong password"}

            "BASE,84" -> handleWithStatus(isSuccess, CommandType.DELETE_FILE){"Error in deleting files: $statusCode"}

            "GSENS,1" -> ResponseResult.Success(CommandType.SET_VIBRATION_IN_MOVE)

            "GSENS,2" -> ResponseResult.Success(CommandType.SET_VIBRATION_STOP)

            "DEBUG,29" -> ResponseResult.Success(CommandType.DELETE_GRPS_MEMORY)

            "DEBUG,87" -> ResponseResult.Success(CommandType.SET_AUTO_INTERVALS)

            "BASE,1" -> ResponseResult.Success(CommandType.GET_INFO)

            "BASE,2" -> ResponseResult.Success(CommandType.SYNCHRONIZE_TIME)

            "BASE,6" -> ResponseResult.Success(CommandType.SET_INTERVAL)

            "BASE,7" -> ResponseResult.Success(CommandType.SET_WAKE_UP)

            else -> ResponseResult.Success(CommandType.NONE)
        }
    }

    private fun parseTopflytech(message: String, getInfo: Boolean): ResponseResult {

        // Get-info always returns Success, even if no section was decoded and the info keeps its
        // defaults.
        if(getInfo){
            val info = parseTopflytechGetInfo(message)
            return ResponseResult.Success(CommandType.GET_INFO, info)
        }

        // ISO-8859-1 encodes each character in U+0000–U+00FF as the single byte of the same value,
        // so the string's characters become the frame bytes.
        val bytes = message.toByteArray(Charsets.ISO_8859_1)
        // Only the first parsed response is used; when none is found, the result is Error.
        val data = TftUtil.parseRespContent(bytes).firstOrNull() ?: return ResponseResult.Error(CommandType.NONE, "Error in command: $message")

        val bleResp = TftUtil.generateBleResponse(data)
        Log.d("STIGMA_TF", bleResp)

        // The generated response must end in '0' to succeed. Every TOPFLYTECH outcome is reported
        // with CommandType.NONE.
        if (bleResp.last() != '0') return ResponseResult.Error(CommandType.NONE, "Error in command: $bleResp")

        return ResponseResult.Success(CommandType.NONE)
    }

    private fun parseJointech701(message: String): ResponseResult {
        fun handleWithStatus(command: CommandType, isSuccess: Boolean, message: () -> String): ResponseResult{
            return if (isSuccess)
                ResponseResult.Success(command)
            else{
                ResponseResult.Error(command, message())
            }
        }

        val find = Regex("P43|P04|P22|P01").find(message)

        if (find == null) return ResponseResult.Success(CommandType.NONE)

        val command = find.value
        // For P43 and P22, the third field decides: "(ID,P43,1)" gives Success, while any other
        // value, a missing field or a non-number gives Error.
        val parts = message.trim().removePrefix("(").removeSuffix(")").split(",")


        return when(command){
            "P43" -> {
                val isSuccess = (parts.getOrNull(2)?.toIntOrNull() ?: 0) == 1

                handleWithStatus(CommandType.OPEN, isSuccess){"Wrong password"}
            }

            "P22" ->{
                val isSuccess = (parts.getOrNull(2)?.toIntOrNull() ?: 0) == 1

                handleWithStatus(CommandType.SYNCHRONIZE_TIME, isSuccess){"Time not synchronized"}
            }

            "P04" -> ResponseResult.Success(CommandType.SET_INTERVAL)

            "P01" -> try {
                // Any exception from the info parser, such as a non-numeric battery field, becomes
                // an Error that quotes the raw reply.
                ResponseResult.Success(CommandType.GET_INFO, parseJointech701GetInfo(message))
            }catch (e: Exception){
                ResponseResult.Error(CommandType.GET_INFO, "Ошибка: ${e.message}}. Ответ устройства: $message")
            }

            else ->  ResponseResult.Success(CommandType.NONE)
        }
    }

    /**
     * Reads tagged sections from the raw bytes. An FE or FD section yields the version and a
     * battery derived from voltage; otherwise an AA section whose third byte is 0x0B yields the
     * version and a battery byte.
     */
    private fun parseTopflytechGetInfo(message: String): BleDeviceInfo {
        val bytes = message.toByteArray(Charsets.ISO_8859_1)
        val map = TftUtil.parseRawData(bytes)

        var info = BleDeviceInfo.new()

        if (map.containsKey(0xFE.toByte()) || map.containsKey(0xFD.toByte())){
            // The FE entry is read, or the FD entry when FE is absent.
            val deviceBytes = map[0xFE.toByte()] ?: map[0xFD.toByte()]
            val modulesVer = UniqueIDTool.bytes2HexString(
                deviceBytes,
                3
            )
            try {
                // Hex characters 2–5 are read as a decimal number, so "0012345678" gives "1234"
                // and then "V1234"; any failure leaves the version unchanged.
                val buildVersion = modulesVer?.substring(2, 6)

                val softVersion = "V${buildVersion!!.toInt()}"
                info = info.copy(firmwareVersion = softVersion)
            } catch (_: Exception) {
            }

            var originVoltage = 0.0

            try {
                originVoltage =
                    if (deviceBytes != null) {
                        // For sections other than 7 bytes, bytes 6 and 7 are each divided by 10 to
                        // form whole and tenth digits, so 40 and 20 give 4.2. For 7-byte sections,
                        // hex characters 6 and 7 are used instead, so "3" and "9" give 3.9. Any
                        // failure keeps 0.0.
                        if (deviceBytes.size == 9) {
                            ((deviceBytes[6] / 10).toString() + "." + (deviceBytes[7] / 10)).toDouble()
                        } else if (deviceBytes.size == 7) {
                            (modulesVer?.substring(6, 7)

                                .toString() +
                                    "." +
                                    modulesVer?.substring(7, 8)).toDouble()
                        } else {
                            ((deviceBytes[6] / 10).toString() + "." + (deviceBytes[7] / 10)).toDouble()
                        }
                    } else {
                        0.0
                    }

            } catch (_: java.lang.Exception) {

            }

            info = info.copy(battery = getBatteryPercent(originVoltage))

        }else if (map.containsKey(0xAA.toByte())){
            val deviceBytes = map[0xAA.toByte()]
            if (deviceBytes != null && deviceBytes[2] == 0x0B.toByte()) {
                val softVersion = TftUtil.parseSoftwareVersion(deviceBytes, 4)
                // Kotlin bytes are signed, so a negative value is shifted by 256 to read it as
                // 0–255; for example, -56 becomes 200.
                val batteryLevel = deviceBytes[12].toInt()
                var battery = batteryLevel
                if (batteryLevel < 0) {
                    battery = batteryLevel + 256
                }

                info = info.copy(firmwareVersion = softVersion, battery = battery)
            }

        }

        return info
    }
    private fun parseJointech701GetInfo(message: String): BleDeviceInfo {
        // The first field becomes the lock code, the last field without '%' becomes the battery,
        // and the first field containing JT701 becomes the version. For example,
        // "(ID,P01,JT701V2,85%)" gives 85, ID and JT701V2. A non-numeric last field throws.
        val parts = message.trim().trim('(', ')').split(",")

        val battery = parts.last().trim('%').toInt()
        val lockCode = parts.first()
        val version = parts.firstOrNull{
            it.contains("JT701")
        } ?: ""

        return BleDeviceInfo(battery, lockCode, "", version)
    }

    /**
     * Piecewise-linear mapping from volts: 3.95 V gives (3950−3800)·40/300+60 = 80, and 3.6 V
     * gives 150·50/350+10 ≈ 31. Anything below 3.2 V, including the 0.0 default, gives 1.
     */
    private fun getBatteryPercent(voltage: Double): Int{
        return when {
            voltage >= 4.1 -> 100
            voltage >= 3.8 -> {
                // 3.80–4.10 → 60–99
                ((voltage * 1000 - 3800) * 40.0 / 300.0 + 60).toInt()
            }
            voltage >= 3.45 -> {
                // 3.45–3.80 → 10–59
                ((voltage * 1000 - 3450) * 50.0 / 350.0 + 10).toInt()
            }
            voltage >= 3.2 -> {
                // 3.20–3.45 → 1–9
                ((voltage * 1000 - 3200) * 9.0 / 250.0 + 1).toInt()
            }
            else -> {
                1
            }
        }
    }

    companion object{
        /**
         * Preconfigured instance that uses the JOINTECH_709A rules.
         */
        val unknown = ResponseParser(SealType.JOINTECH_709A)
        /**
         * Matches "*269#," followed by a 0 or 1 lock state, a battery of one to three digits and
         * two more comma-terminated fields, allowing spaces around the first two values.
         */
        private val ATELEMATICS_STATUS_REGEX =
            Regex("""\*269#,\s*([01])\s*,\s*(\d{1,3})\s*,[^,\r\n]*,[^,\r\n]*,""")
    }
}
