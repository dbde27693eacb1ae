/*
 * Builds one-line JSON error descriptions for BLE failures at the connection, service discovery,
 * CCCD write, scan, command write and response-wait stages. Each public builder starts from a map
 * holding a fixed error code string and a stage, adds optional context only when the caller
 * supplies it, and serializes through the shared Gson instance. Numeric Android status, state,
 * scan and write-type codes are paired with readable names by private lookup helpers. For unknown
 * values, those helpers fall back to a prefix followed by the raw number.
 */
package fs.stigma.driver.data.bluetooth.connectivity

import com.google.gson.Gson
import java.util.UUID

object BleErrorFormatter {

    /**
     * One Gson instance reused by every builder through toJson.
     */
    private val gson = Gson()

    /**
     * filterValues drops null-valued entries before serialization, so a null never appears as a
     * JSON value; empty strings are kept, which is why the builders skip empty mac, query, command
     * and deviceId themselves with isNullOrEmpty.
     */
    private fun Map<String, Any?>.toJson(): String {
        return gson.toJson(this.filterValues { it != null })
    }

    // ========================================================================
    // Erreurs de connexion GATT
    // ========================================================================

    /**
     * Résultat: {"error":"BLE_GATT_STATUS_ERROR","status_code":133,"status_name":"GATT_ERROR","new_state":0,"state_name":"STATE_DISCONNECTED","stage":"CONNECTION_STATE_CHANGE","mac":"AA:BB:CC:DD:EE:FF","seal_type":"JOINTECH_709A"}
     */
    fun gattStatusError(
        status: Int,
        newState: Int,
        mac: String?,
        sealType: SealType?
    ): String {
        // mutableMapOf keeps insertion order and Gson writes map entries in that order, so error
        // comes first and optional context last; for example, status 133 with newState 0 and no
        // mac or seal type yields the six fixed keys, ending with stage CONNECTION_STATE_CHANGE.
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_GATT_STATUS_ERROR",
            "status_code" to status,
            "status_name" to gattStatusName(status),
            "new_state" to newState,
            "state_name" to profileStateName(newState),
            "stage" to "CONNECTION_STATE_CHANGE"
        )
        // Null and empty MAC strings are both left out rather than written as an empty value.
        if (!mac.isNullOrEmpty()) map["mac"] = mac
        // The seal type is recorded by its enum constant name.
        sealType?.let { map["seal_type"] = it.name }
        return map.toJson()
    }

    /**
     * Erreur lors de la découverte des services GATT.
     * Résultat: {"error":"BLE_SERVICES_DISCOVERY_FAILED","status_code":133,"status_name":"GATT_ERROR","stage":"SERVICES_DISCOVERY","mac":"AA:BB:CC:DD:EE:FF"}
     */
    fun servicesDiscoveryError(
        status: Int,
        mac: String?,
        expectedServiceUuid: UUID?
    ): String {
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_SERVICES_DISCOVERY_FAILED",
            "status_code" to status,
            "status_name" to gattStatusName(status),
            "stage" to "SERVICES_DISCOVERY"
        )
        if (!mac.isNullOrEmpty()) map["mac"] = mac
        // The UUID is written in its standard hyphenated text form, and only when it is not null.
        expectedServiceUuid?.let { map["expected_service_uuid"] = it.toString() }
        return map.toJson()
    }

    /**
     * Erreur d'écriture de descripteur (CCCD).
     * Résultat: {"error":"BLE_CCCD_WRITE_FAILED","status_code":133,"status_name":"GATT_ERROR","stage":"CCCD_WRITE","descriptor_uuid":"...","retry_count":1,"max_retries":3}
     */
    fun descriptorWriteError(
        status: Int,
        descriptorUuid: UUID?,
        retryCount: Int,
        maxRetries: Int
    ): String {
        // Unlike the GATT builders, this one takes no MAC; the descriptor UUID identifies the
        // failing write.
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_CCCD_WRITE_FAILED",
            "status_code" to status,
            "status_name" to gattStatusName(status),
            "stage" to "CCCD_WRITE"
        )
        descriptorUuid?.let { map["descriptor_uuid"] = it.toString() }
        // Both retry counters are always written, zero included, whereas the descriptor UUID key
        // is dropped when null.
        map["retry_count"] = retryCount
        map["max_retries"] = maxRetries
        return map.toJson()
    }

    // ========================================================================
    // Erreurs de scan BLE
    // ========================================================================

    /**
     * Résultat: {"error":"BLE_SCAN_FAILED","error_code":1,"error_name":"SCAN_FAILED_ALREADY_STARTED","stage":"SCANNING","query":"...","seal_type":"JOINTECH_709A"}
     */
    fun scanFailedError(
        errorCode: Int,
        query: String?,
        sealType: SealType?
    ): String {
        // error_code holds the raw ScanCallback failure code, and error_name holds its readable
        // form.
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_SCAN_FAILED",
            "error_code" to errorCode,
            "error_name" to scanErrorName(errorCode),
            "stage" to "SCANNING"
        )
        if (!query.isNullOrEmpty()) map["query"] = query
        sealType?.let { map["seal_type"] = it.name }
        return map.toJson()
    }

    /**
     * Résultat: {"error":"BLE_SCAN_TIMEOUT","description":"Device not found within 10s scan timeout","stage":"SCANNING","query":"...","seal_type":"JOINTECH_709A"}
     */
    fun scanTimeoutError(
        query: String?,
        sealType: SealType?
    ): String {
        // No numeric field is produced here; the timeout appears only inside the fixed description
        // text.
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_SCAN_TIMEOUT",
            "description" to "Device not found within 10s scan timeout",
            "stage" to "SCANNING"
        )
        if (!query.isNullOrEmpty()) map["query"] = query
        sealType?.let { map["seal_type"] = it.name }
        return map.toJson()
    }

    // ========================================================================
    // Erreurs d'envoi de commande
    // ========================================================================

    /**
     * Résultat: {"error":"BLE_GATT_NULL","description":"GATT is null. Maybe disconnected","stage":"SEND_COMMAND","connection_state":"ERROR"}
     */
    fun gattNullError(connectionState: ConnectionState? = null): String {
        // With the default null argument, the result holds only the three fixed keys.
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_GATT_NULL",
            "description" to "GATT is null. Maybe disconnected",
            "stage" to "SEND_COMMAND"
        )
        connectionState?.let { map["connection_state"] = it.name }
        return map.toJson()
    }

    /**
     * Résultat: {"error":"BLE_SERVICE_NOT_FOUND","description":"Service not found in GATT services list","stage":"SEND_COMMAND","expected_service_uuid":"...","available_services_count":3}
     */
    fun serviceNotFoundError(
        serviceUuid: UUID?,
        availableCount: Int = 0
    ): String {
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_SERVICE_NOT_FOUND",
            "description" to "Service not found in GATT services list",
            "stage" to "SEND_COMMAND"
        )
        serviceUuid?.let { map["expected_service_uuid"] = it.toString() }
        // Always present; callers that omit availableCount get 0.
        map["available_services_count"] = availableCount
        return map.toJson()
    }

    /**
     * Résultat: {"error":"BLE_WRITE_CHARACTERISTIC_NOT_FOUND","description":"Write characteristic not found in service","stage":"SEND_COMMAND","expected_write_uuid":"..."}
     */
    fun writeCharacteristicNotFoundError(writeUuid: UUID?): String {
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_WRITE_CHARACTERISTIC_NOT_FOUND",
            "description" to "Write characteristic not found in service",
            "stage" to "SEND_COMMAND"
        )
        writeUuid?.let { map["expected_write_uuid"] = it.toString() }
        return map.toJson()
    }

    /**
     * Résultat: {"error":"BLE_WRITE_REJECTED","status_code":8,"status_name":"GATT_INSUFFICIENT_AUTHORIZATION","stage":"SEND_COMMAND","write_type":1,"write_type_name":"WRITE_TYPE_NO_RESPONSE"}
     * Un status_code de -1 signale une écriture non acceptée.
     */
    fun writeRejectedError(
        statusCode: Int,
        writeType: Int,
        commandBytes: ByteArray?
    ): String {
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_WRITE_REJECTED",
            "status_code" to statusCode,
            "status_name" to if (statusCode == -1) "WRITE_UNACCEPTED" else gattStatusName(statusCode),
            "stage" to "SEND_COMMAND",
            "write_type" to writeType,
            "write_type_name" to writeTypeName(writeType)
        )
        // Only the command's byte count is recorded, never its contents; a null array omits the
        // key.
        commandBytes?.let { map["command_length"] = it.size }
        return map.toJson()
    }

    // ========================================================================
    // Erreurs de connexion
    // ========================================================================

    /**
     * Résultat: {"error":"BLE_CONNECTION_ERROR","status_code":133,"status_name":"GATT_ERROR","stage":"CONNECT","mac":"AA:BB:CC:DD:EE:FF","query":"...","seal_type":"JOINTECH_709A"}
     */
    fun connectionError(
        status: Int,
        mac: String?,
        query: String?,
        sealType: SealType?
    ): String {
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_CONNECTION_ERROR",
            "status_code" to status,
            "status_name" to gattStatusName(status),
            "stage" to "CONNECT"
        )
        // MAC, query and seal type are each added independently, so any subset of them can appear.
        if (!mac.isNullOrEmpty()) map["mac"] = mac
        if (!query.isNullOrEmpty()) map["query"] = query
        sealType?.let { map["seal_type"] = it.name }
        return map.toJson()
    }

    /**
     * Résultat: {"error":"BLE_COMMAND_TIMEOUT","description":"Device did not respond within 5000ms","stage":"WAIT_RESPONSE","command":"...","timeout_ms":5000,"device_id":"..."}
     */
    fun commandTimeoutError(
        command: String?,
        timeoutMs: Long,
        deviceId: String?
    ): String {
        val map = mutableMapOf<String, Any?>(
            "error" to "BLE_COMMAND_TIMEOUT",
            "description" to "Device did not respond within ${timeoutMs}ms",
            "stage" to "WAIT_RESPONSE"
        )
        // A null or empty command is omitted, while timeout_ms below is always written.
        if (!command.isNullOrEmpty()) map["command"] = command
        map["timeout_ms"] = timeoutMs
        if (!deviceId.isNullOrEmpty()) map["device_id"] = deviceId
        return map.toJson()
    }

    // ========================================================================
    // Helpers internes
    // ========================================================================

    private fun gattStatusName(status: Int): String {
        // Maps known GATT status codes to names; any other value becomes GATT_STATUS_ followed by
        // the number, e.g. 62 gives "GATT_STATUS_62".
        return when (status) {
            0 -> "GATT_SUCCESS"
            1 -> "GATT_INVALID_HANDLE"
            2 -> "GATT_READ_NOT_PERMITTED"
            3 -> "GATT_WRITE_NOT_PERMITTED"
            6 -> "GATT_REQUEST_NOT_SUPPORTED"
            8 -> "GATT_INSUFFICIENT_AUTHORIZATION"
            19 -> "GATT_CONN_TERMINATE_PEER_USER"
            22 -> "GATT_CONN_TERMINATE_LOCAL_HOST"
            129 -> "GATT_INTERNAL_ERROR"
            133 -> "GATT_ERROR"
            137 -> "GATT_NO_RESOURCES"
            257 -> "GATT_FAILURE"
            else -> "GATT_STATUS_$status"
        }
    }

    private fun profileStateName(state: Int): String {
        // Matches against the BluetoothProfile connection-state constants; unmatched values yield
        // STATE_UNKNOWN_ plus the number.
        return when (state) {
            android.bluetooth.BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED"
            android.bluetooth.BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING"
            android.bluetooth.BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED"
            android.bluetooth.BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING"
            else -> "STATE_UNKNOWN_$state"
        }
    }

    private fun scanErrorName(errorCode: Int): String {
        // Covers four ScanCallback failure constants; any other code yields SCAN_FAILED_ plus the
        // number.
        return when (errorCode) {
            android.bluetooth.le.ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "SCAN_FAILED_ALREADY_STARTED"
            android.bluetooth.le.ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED"
            android.bluetooth.le.ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "SCAN_FAILED_INTERNAL_ERROR"
            android.bluetooth.le.ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "SCAN_FAILED_FEATURE_UNSUPPORTED"
            else -> "SCAN_FAILED_$errorCode"
        }
    }

    private fun writeTypeName(writeType: Int): String {
        // Matches the three BluetoothGattCharacteristic write-type constants; other values yield
        // WRITE_TYPE_ plus the number.
        return when (writeType) {
            android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT -> "WRITE_TYPE_DEFAULT"
            android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE -> "WRITE_TYPE_NO_RESPONSE"
            android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_SIGNED -> "WRITE_TYPE_SIGNED"
            else -> "WRITE_TYPE_$writeType"
        }
    }
}
