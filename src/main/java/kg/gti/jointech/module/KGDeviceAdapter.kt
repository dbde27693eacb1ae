/*
 * Adapts a BLE seal to the BluetoothDeviceAdapter interface by turning each operation into a
 * parenthesized, comma-separated ASCII command, sent through KGBluetoothHelper, and parsing the
 * single reply line that comes back. Each reply is stripped of its outer parentheses and split on
 * commas: field 0 is the device id, and field 1 must echo the command code. The password and
 * userInfo passed to authenticate are cached, and OPEN_LOCK falls back to them when its own
 * parameters are missing or invalid. The private handlers report device and parse problems as a
 * successful Result holding a DeviceResponse with success false and an error code. Typed methods
 * such as getBatteryLevel, setInterval and synchronizeTime turn those responses into failed
 * Results.
 */
package kg.gti.jointech.module

import android.content.Context
import kg.gti.jointech.module.sdk.ble.BluetoothDeviceAdapter
import kg.gti.jointech.module.sdk.model.AuthResult
import kg.gti.jointech.module.sdk.model.ConnectionResult
import kg.gti.jointech.module.sdk.model.DeviceCommand
import kg.gti.jointech.module.sdk.model.DeviceCredentials
import kg.gti.jointech.module.sdk.model.DeviceInfo
import kg.gti.jointech.module.sdk.model.DeviceResponse
import kg.gti.jointech.module.sdk.model.UpdateProgress
import kg.gti.jointech.module.sdk.types.CommandType
import kg.gti.jointech.module.sdk.types.ConnectionState
import kg.gti.jointech.module.sdk.types.DeviceError
import kg.gti.jointech.module.sdk.types.DomainDeviceType
import kg.gti.jointech.module.sdk.types.ErrorHandlingStrategy
import java.util.UUID

/**
 * KGDeviceAdapter - implementation of BluetoothDeviceAdapter for JT701 seals.
 *
 * Uses ASCII commands over BLE UART (0xFFF0 / FFF2 / FFF3).
 */
class KGDeviceAdapter(private val context: Context) : BluetoothDeviceAdapter {

    // Metadata
    override val deviceType: DomainDeviceType = DomainDeviceType.KG_SEAL
    override val supportedCountries: List<String> = listOf("KG")
    override val deviceName: String = "JT701"
    override val version: String = "1.0.4"

    // BLE configuration
    override val serviceUuid: String = "0000fff0-0000-1000-8000-00805f9b34fb"
    override val writeCharacteristicUuid: String = "0000fff2-0000-1000-8000-00805f9b34fb"
    override val notifyCharacteristicUuid: String = "0000fff3-0000-1000-8000-00805f9b34fb"
    /**
     * Passed to the helper at construction; setMtu below only echoes its argument and never
     * changes this value.
     */
    override val mtuSize: Int = 240

    // Created after the BLE configuration above, which it reads
    private val bleHelper = KGBluetoothHelper(
        context = context,
        serviceUuid = UUID.fromString(serviceUuid),
        writeUuid = UUID.fromString(writeCharacteristicUuid),
        notifyUuid = UUID.fromString(notifyCharacteristicUuid),
        mtu = mtuSize
    )

    // ---- State kept across commands ----
    private var currentMac: String? = null
    /**
     * Set only by authenticate and read by handleOpenLock when a command carries no usable
     * password; disconnect does not clear it.
     */
    private var cachedPassword: String? = null
    /**
     * Stored already sanitized, but handleOpenLock runs it through sanitizeUserInfo again before
     * use.
     */
    private var cachedUserInfo: String? = null

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    /**
     * Trims the password; returns null if it is blank.
     */
    private fun sanitizePassword(raw: String?): String? {
        // Null and whitespace-only input both become empty here, so both give null; for example, "
        // 1234 " becomes "1234".
        val p = raw?.trim().orEmpty()
        if (p.isEmpty()) return null
        return p
    }

    /**
     * Optional informational tag about who opened the lock.
     * Returns null unless it is 3..20 printable ASCII chars without separators.
     */
    private fun sanitizeUserInfo(raw: String?): String? {
        val info = raw?.trim().orEmpty()
        if (info.isEmpty()) return null
        // Length is checked after trimming, so " ab " counts as 2 chars and is rejected.
        if (info.length !in 3..20) return null
        if (info.any { it.code < 0x20 || it.code >= 0x7F }) return null // non printable ASCII
        // Commas and parentheses frame fields in the ASCII protocol, so allowing them would change
        // how the P43 command splits; "a,b" is rejected.
        if (info.any { it == ',' || it == '(' || it == ')' }) return null
        return info
    }

    // ---------------------------------------------------------------------
    // BluetoothDeviceAdapter implementation
    // ---------------------------------------------------------------------

    override suspend fun connect(macAddress: String): Result<ConnectionResult> {
        // The address is recorded before the attempt, so it stays set even when the connect fails.
        currentMac = macAddress
        // Only a successful connect maps to a ConnectionResult; a failure passes through
        // unchanged.
        return bleHelper.connect(macAddress).map {
            ConnectionResult(true, "Connected to $macAddress")
        }
    }

    override suspend fun disconnect(): Result<Unit> {
        currentMac = null
        return bleHelper.disconnect()
    }

    override fun onConnectionStateChanged(state: ConnectionState) {
        // Ignored.
    }

    override fun onCharacteristicChanged(data: ByteArray) {
        // Ignored.
    }

    override suspend fun writeData(data: ByteArray): Result<Unit> {
        return bleHelper.write(data)
    }

    override suspend fun enableNotifications(): Result<Unit> {
        // No-op
        return Result.success(Unit)
    }

    /**
     * A missing or blank key is reported as a successful Result holding AuthResult(false), not as
     * a failed Result.
     */
    override suspend fun authenticate(credentials: DeviceCredentials): Result<AuthResult> {
        // Store the password and user info for later commands, then check that the device responds to P01.
        val pw = sanitizePassword(credentials.key)
            ?: return Result.success(AuthResult(false, "Missing credentials.key"))

        // The password is cached before the device check, so it stays cached even when P01 gets no
        // reply.
        cachedPassword = pw
        // A userInfo that fails sanitizeUserInfo keeps the previously cached value instead of
        // clearing it.
        cachedUserInfo = sanitizeUserInfo(credentials.extra?.get("userInfo") as? String) ?: cachedUserInfo

        // Quick sanity check (device responds to P01)
        val res = bleHelper.sendAsciiCommandAwaitResponse("(P01)", 8000L)
        // The P01 reply content is not examined: any reply within 8000 ms counts as OK, and the
        // password is not sent to the device here.
        if (res.isFailure) {
            return Result.success(AuthResult(false, "Device not responding (P01): ${res.exceptionOrNull()?.message}"))
        }
        return Result.success(AuthResult(true, "OK"))
    }

    override suspend fun getBatteryLevel(): Result<Int> {
        val r = handleGetBatteryCommand(DeviceCommand(CommandType.GET_BATTERY))
        // On a device failure, data holds the error message, which fails toIntOrNull. The caller
        // then gets a failed Result, "Battery in unexpected format" carrying that message.
        return r.mapCatching { resp ->
            resp.data.toIntOrNull() ?: error("Battery in unexpected format: ${resp.data}")
        }
    }

    override suspend fun getDeviceInfo(): Result<DeviceInfo> {
        return readDeviceInfoFromP01()
    }

    /**
     * Sends a fresh P01 on each call; firmwareVersion holds the raw serial field of the reply.
     */
    override suspend fun getFirmwareVersion(): Result<String> {
        return readDeviceInfoFromP01().map { it.firmwareVersion }
    }

    override suspend fun setInterval(minutes: Int, seconds: Int): Result<Unit> {
        // The arguments go through the same clamping as the SET_INTERVAL path of sendCommand.
        val r = handleSetIntervalCommand(DeviceCommand(CommandType.SET_INTERVAL, mapOf("minutes" to minutes, "seconds" to seconds)))
        // A DeviceResponse with success false becomes a failed Result whose message is its data
        // text, through error() inside mapCatching.
        return r.mapCatching { resp ->
            if (!resp.success) error(resp.data)
        }
    }

    override suspend fun setVibrationSettings(inMove: Int, stop: Int): Result<Unit> {
        // Only the sign of stop and the value of inMove matter: stop 0 gives 0; inMove 100 with
        // stop 5 gives 126; inMove 500 gives 500; inMove 9000 gives 8000.
        val d = if (stop <= 0) 0 else if (inMove >= 126) minOf(inMove, 8000) else 126
        val cmd = "(P36,1,$d)"
        val res = bleHelper.sendAsciiCommandAwaitResponse(cmd)
        // A helper failure is passed on as a failed Result, unlike the handlers, which wrap it in
        // a DeviceResponse.
        if (res.isFailure) return Result.failure(res.exceptionOrNull()!!)
        val line = res.getOrNull()?.trim().orEmpty()
        val parts = line.removePrefix("(").removeSuffix(")").split(",")
        // Only the field count and the P36 echo are checked; the value in the reply is not read.
        return if (parts.size >= 3 && parts[1] == "P36") Result.success(Unit)
        else Result.failure(IllegalStateException("Unexpected P36 response: $line"))
    }

    override suspend fun synchronizeTime(utc: String): Result<Unit> {
        val r = handleSynchronizeTimeCommand(DeviceCommand(CommandType.SYNCHRONIZE_TIME, mapOf("utc" to utc)))
        return r.mapCatching { resp ->
            if (!resp.success) error(resp.data)
        }
    }

    override suspend fun setMtu(size: Int): Result<Int> {
        // Return requested size.
        return Result.success(size)
    }

    override fun handleError(error: DeviceError): ErrorHandlingStrategy {
        // The when is an expression with no else branch, so any new DeviceError value needs its
        // own branch here before this compiles.
        return when (error) {
            DeviceError.CONNECTION_LOST -> ErrorHandlingStrategy.DISCONNECT
            DeviceError.TIMEOUT -> ErrorHandlingStrategy.RETRY
            DeviceError.AUTH_FAILED -> ErrorHandlingStrategy.SHOW_MESSAGE
            DeviceError.UNKNOWN -> ErrorHandlingStrategy.SHOW_MESSAGE
        }
    }

    override suspend fun updateFirmware(firmwareData: ByteArray): Result<UpdateProgress> {
        // Returns a successful Result with progress 0 and writes nothing, so only the message
        // shows that no update happened.
        return Result.success(UpdateProgress(0, "Firmware update not supported over BLE. Device expects FTP OTA (OTA,9)."))
    }

    // ---------------------------------------------------------------------
    // KG command handling
    // ---------------------------------------------------------------------

    override suspend fun sendCommand(command: DeviceCommand): Result<DeviceResponse> {
        // Each CommandType maps to one handler; as an expression, this when must cover every
        // CommandType.
        return when (command.type) {
            CommandType.GET_BATTERY -> handleGetBatteryCommand(command)
            CommandType.GET_INFO -> handleGetInfo(command)
            CommandType.OPEN_LOCK -> handleOpenLock(command)
            CommandType.SET_INTERVAL -> handleSetIntervalCommand(command)    // (P04,1,seconds,minutes)
            CommandType.SYNCHRONIZE_TIME -> handleSynchronizeTimeCommand(command) // (P22,utc)
            CommandType.WAKE_UP -> handleWakeUp(command)              // No command sent
            CommandType.UPDATE_FIRMWARE -> handleUpdateFirmwareCommand(command)
        }
    }

    /**
     * Sends P01 with the helper's default timeout; the same query also serves
     * readDeviceInfoFromP01.
     */
    private suspend fun handleGetBatteryCommand(command: DeviceCommand): Result<DeviceResponse> {
        // Expected response: (id,P01,...,battery%)
        val res = bleHelper.sendAsciiCommandAwaitResponse("(P01)")
        if (res.isFailure) {
            return Result.success(DeviceResponse(false, res.exceptionOrNull()?.message ?: "P01 failed", "P01_ERROR"))
        }
        val line = res.getOrNull()?.trim().orEmpty()
        val parts = line
            .removePrefix("(")
            .removeSuffix(")")
            .split(",")
        // Example: "(7,P01,JT701_X,85%)" splits into 4 fields with P01 at index 1; fewer fields or
        // another code gives BAD_RESPONSE.
        if (parts.size < 4 || parts[1] != "P01") {
            return Result.success(DeviceResponse(false, "Unexpected P01 response: $line", "BAD_RESPONSE"))
        }
        // Only a trailing % is removed: "85%" gives 85, while "85 %" fails toIntOrNull and yields
        // PARSE_ERROR.
        val batteryToken = parts[3].removeSuffix("%")
        val batteryPercent = batteryToken.toIntOrNull()
            ?: return Result.success(DeviceResponse(false, "Could not parse battery from '${parts[3]}'", "PARSE_ERROR"))
        // On success, data is the bare number as text, which getBatteryLevel parses back to an
        // Int.
        return Result.success(DeviceResponse(true, batteryPercent.toString()))
    }

    private suspend fun handleGetInfo(command: DeviceCommand): Result<DeviceResponse> {
        val info = readDeviceInfoFromP01()
        return if (info.isFailure) {
            Result.success(DeviceResponse(false, info.exceptionOrNull()?.message ?: "P01 failed", "P01_ERROR"))
        } else {
            val deviceInfo = info.getOrThrow()
            // Battery is written as a JSON number and the other three fields as strings;
            // serialNumber carries the device id and firmware the raw serial, as set in
            // readDeviceInfoFromP01.
            Result.success(DeviceResponse(true, "{\"model\":\"${deviceInfo.model}\",\"serialNumber\":\"${deviceInfo.serialNumber}\",\"firmware\":\"${deviceInfo.firmwareVersion}\",\"battery\":${deviceInfo.batteryLevel}}"))
        }
    }

    private suspend fun handleOpenLock(command: DeviceCommand): Result<DeviceResponse> {
        // Lookup order: a non-blank password from the command, then cachedPassword, otherwise
        // BAD_PARAMETERS.
        val password = sanitizePassword(command.parameters["password"] as? String)
            ?: cachedPassword
            ?: return Result.success(DeviceResponse(false, "Missing 'password' parameter", "BAD_PARAMETERS"))

        // Optional: who opened the lock
        val userInfo = sanitizeUserInfo(command.parameters["userInfo"] as? String)
            ?: sanitizeUserInfo(cachedUserInfo)

        // Password 1234 with userInfo abc sends (P43,1234,abc); without a valid userInfo it sends
        // (P43,1234).
        val cmd = if (userInfo != null) "(P43,$password,$userInfo)" else "(P43,$password)"
        // Uses the command's own timeout, while the other handlers rely on the helper's default.
        val res = bleHelper.sendAsciiCommandAwaitResponse(cmd, timeoutMs = command.timeout)
        if (res.isFailure) {
            return Result.success(DeviceResponse(false, res.exceptionOrNull()?.message ?: "Timeout / no response to P43", "P43_ERROR"))
        }
        // Expected response: (id,P43,0/1,wrongTimes[,userInfo])
        val line = res.getOrNull()?.trim().orEmpty()
        val parts = line
            .removePrefix("(")
            .removeSuffix(")")
            .split(",")
        // At least four fields are required even for a successful unlock, because wrongTimes is
        // read from index 3.
        if (parts.size < 4 || parts[1] != "P43") {
            return Result.success(DeviceResponse(false, "Unexpected P43 response: $line", "BAD_RESPONSE"))
        }

        // Only the exact token 1 counts as unlocked; 0 or anything else is treated as a failure.
        val ok = parts[2] == "1"
        // A non-numeric count becomes null and is then left out of the failure message.
        val wrongTimes = parts[3].toIntOrNull()
        val userInfoBack = parts.getOrNull(4)

        // For example, "(7,P43,0,2,abc)" yields "Unlock failed (wrong attempts=2) (userInfo=abc)".
        val msg = if (ok) {
            "Unlock successful" + (userInfoBack?.let { " (userInfo=$it)" } ?: "")
        } else {
            "Unlock failed" +
                (wrongTimes?.let { " (wrong attempts=$it)" } ?: "") +
                (userInfoBack?.let { " (userInfo=$it)" } ?: "")
        }

        // A rejected unlock still returns a successful Result; the outcome lives in success and in
        // errorCode UNLOCK_FAILED.
        return Result.success(
            DeviceResponse(
                success = ok,
                data = msg,
                errorCode = if (ok) null else "UNLOCK_FAILED"
            )
        )
    }

    private suspend fun handleSetIntervalCommand(command: DeviceCommand): Result<DeviceResponse> {
        // The casts need Int values; a Long or a String in the map becomes null and gives
        // BAD_PARAMETERS.
        val minutes = command.parameters["minutes"] as? Int
        val seconds = command.parameters["seconds"] as? Int
        if (minutes == null || seconds == null) {
            return Result.success(DeviceResponse(false, "Missing minutes/seconds parameters", "BAD_PARAMETERS"))
        }

        // Out-of-range values are clamped, not rejected: seconds 2 becomes 5, and minutes 2000
        // becomes 1440.
        val s = seconds.coerceIn(5, 3600)
        val m = minutes.coerceIn(30, 1440)

        // Seconds come before minutes in the command, the reverse of the parameter order of
        // setInterval.
        val cmd = "(P04,1,$s,$m)"
        val res = bleHelper.sendAsciiCommandAwaitResponse(cmd)
        if (res.isFailure) {
            return Result.success(DeviceResponse(false, res.exceptionOrNull()?.message ?: "P04 failed", "P04_ERROR"))
        }
        val line = res.getOrNull()?.trim().orEmpty()
        val parts = line.removePrefix("(").removeSuffix(")").split(",")
        // Only the field count and the echoed code are checked, and the raw reply line is returned
        // as data.
        val ok = parts.size >= 4 && parts[1] == "P04"
        return Result.success(DeviceResponse(ok, line, if (ok) null else "BAD_RESPONSE"))
    }

    private suspend fun handleSynchronizeTimeCommand(command: DeviceCommand): Result<DeviceResponse> {
        // The utc text is inserted as given; the format named in the message is not validated
        // here.
        val utc = command.parameters["utc"] as? String
            ?: return Result.success(DeviceResponse(false, "Missing 'utc' parameter (expected format ddMMyyHHmmss)", "BAD_PARAMETERS"))
        val cmd = "(P22,$utc)"
        val res = bleHelper.sendAsciiCommandAwaitResponse(cmd)
        if (res.isFailure) {
            return Result.success(DeviceResponse(false, res.exceptionOrNull()?.message ?: "P22 failed", "P22_ERROR"))
        }
        val line = res.getOrNull()?.trim().orEmpty()
        val parts = line.removePrefix("(").removeSuffix(")").split(",")
        // Unlike P04, the third field must be 1, so a reply of (7,P22,0) gives TIME_SYNC_FAILED.
        val ok = parts.size >= 3 && parts[1] == "P22" && parts[2] == "1"
        return Result.success(DeviceResponse(ok, line, if (ok) null else "TIME_SYNC_FAILED"))
    }

    private suspend fun handleUpdateFirmwareCommand(command: DeviceCommand): Result<DeviceResponse> {
        // Returns a successful Result whose DeviceResponse has success false and NOT_SUPPORTED;
        // nothing is written to the device.
        return Result.success(DeviceResponse(false, "Firmware update is not supported via KG BLE plugin (requires FTP/TCP OTA).", "NOT_SUPPORTED"))
    }

    private suspend fun handleWakeUp(command: DeviceCommand): Result<DeviceResponse> {
        // Nothing to send.
        return Result.success(DeviceResponse(true, "WAKE_UP is handled by BLE connection; no extra command sent"))
    }

    // ---------------------------------------------------------------------
    // Internal helpers
    // ---------------------------------------------------------------------

    private suspend fun readDeviceInfoFromP01(): Result<DeviceInfo> {
        // Problems here are returned as failed Results, not DeviceResponse values; handleGetInfo
        // converts them back to a DeviceResponse.
        val res = bleHelper.sendAsciiCommandAwaitResponse("(P01)")
        if (res.isFailure) {
            return Result.failure(res.exceptionOrNull() ?: IllegalStateException("P01 failed with unknown error"))
        }
        val line = res.getOrNull()?.trim().orEmpty()
        // Without this check, an empty line would split into one empty field and fail below with a
        // less direct message.
        if (line.isEmpty()) return Result.failure(IllegalStateException("Empty response from P01"))

        // Expected: (id,P01,serial,battery%)
        val parts = line.removePrefix("(").removeSuffix(")").split(",")
        if (parts.size < 4 || parts[1] != "P01") {
            return Result.failure(IllegalStateException("Unexpected P01 response: $line"))
        }

        val deviceId = parts[0]
        val serial = parts[2]
        val batt = parts[3].removeSuffix("%").toIntOrNull()
            ?: return Result.failure(IllegalStateException("Could not parse battery from '${parts[3]}'"))

        // The model is the serial text before the first underscore, or the whole serial when there
        // is none, so JT701_A1 gives JT701.
        val model = serial.substringBefore("_", serial)

        val info = DeviceInfo(
            model = model,
            serialNumber = deviceId,         // device id
            firmwareVersion = serial,        // raw serial/type
            batteryLevel = batt,
            lastSeen = System.currentTimeMillis()
        )

        return Result.success(info)
    }
}
