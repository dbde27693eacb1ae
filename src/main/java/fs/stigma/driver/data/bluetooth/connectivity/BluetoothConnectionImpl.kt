/*
 * Maintains one BLE link to a seal device: it scans for the device by advertised name or
 * identifier, connects over GATT with limited retries, turns on notifications, writes commands,
 * and turns incoming notification bytes into response text. Every result and error is published
 * through a single StateFlow of DeviceConnectionState. resetStateFor picks the per-type defaults
 * in that state (service and characteristic UUIDs, timings), and the rest of the class reads them
 * back. Connection setup is a callback chain: connectGatt, service discovery, an MTU request, then
 * one CCCD write or a queue of them, after which ready becomes true. Delayed work runs on one
 * main-looper Handler and carries a connectGeneration or commandGeneration snapshot, so work from
 * a superseded connection or command returns without acting. finish cancels all of it and resets
 * the state.
 */
package fs.stigma.driver.data.bluetooth.connectivity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BluetoothConnectionImpl(private val context: Context) : BluetoothConnection {
    companion object {
        private const val TAG = "STIGMA_BLE"
        /**
         * Once this time has passed with no matching advertisement, the timeout runnable in scan
         * stops scanning and publishes DISCONNECTED with a timeout error.
         */
        private const val SCAN_TIMEOUT_MS = 10_000L
        /**
         * The counter is checked before it is incremented, so a failing single-characteristic CCCD
         * write is attempted up to four times in all: the first write plus three retries.
         */
        private const val CCCD_MAX_RETRIES = 3
        private const val CCCD_RETRY_DELAY_MS = 300L

        // Delay before the first connectGatt call.
        private const val CONNECT_AFTER_SCAN_DELAY_MS = 350L
        /**
         * Each reconnect waits this value times the attempt number. The first retry waits 1000 ms
         * and the second 2000 ms.
         */
        private const val CONNECT_RETRY_DELAY_MS = 1_000L
        /**
         * Caps the reconnects per connect call. connectRetryCount is reset on a successful
         * connection and on every new connect or finish.
         */
        private const val MAX_CONNECT_RETRIES = 2
        /**
         * In the multi-notify path, ready is forced true after this wait if onMtuChanged has not
         * completed setup first.
         */
        private const val MTU_FALLBACK_TIMEOUT_MS = 1_500L
        /**
         * Both protocol buffers keep only their newest 512 characters, so a stream that never
         * parses cannot grow them without bound.
         */
        private const val PROTOCOL_BUFFER_LIMIT = 512

        /**
         * These failure statuses cause a close and reconnect while the state is still CONNECTING.
         * Any other failing status is published as an error straight away.
         */
        private val RETRYABLE_GATT_STATUSES =
            setOf(
                8,
                133,
                0xFF,
            )

        /**
         * This descriptor is looked up on each notify characteristic and written to turn
         * notifications or indications on.
         */
        private val CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    /**
     * Null when the system returns no BluetoothManager. Both searchAndConnect and connect then
     * publish DISCONNECTED with a "Bluetooth is not turned on" message.
     */
    private val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter
    /**
     * The scanner, callback and timeout of the one scan in progress. stopScan nulls all three, so
     * a second stopScan call does nothing.
     */
    private var activeScanner: BluetoothLeScanner? = null
    private var activeScanCallback: ScanCallback? = null
    private var scanTimeoutRunnable: Runnable? = null
    /**
     * The posted runnable that will call connectGatt. At most one is pending, because
     * scheduleGattConnect cancels the previous one before posting.
     */
    private var pendingConnect: Runnable? = null
    /**
     * Incremented by resetStateFor and finish. Callbacks and runnables capture it and return early
     * when it has moved on, which drops events from an earlier connection.
     */
    private var connectGeneration: Int = 0
    private var connectRetryCount: Int = 0
    /**
     * Counts CCCD retries in the single-notify path. It is reset on a successful write and in
     * resetStateFor.
     */
    private var cccdRetryCount: Int = 0

    /**
     * Holds the GATT handle, discovered services, UUIDs, timings, ready flag, last response and
     * last error. Every method reads its configuration from here instead of keeping copies.
     */
    private val _state =
        MutableStateFlow<DeviceConnectionState>(DeviceConnectionState.None)
    override val state: StateFlow<DeviceConnectionState> = _state.asStateFlow()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Collects notification text until a full frame can be taken. Used by the plain path
     * (takeBleFrame) and by the scheduled path (ResponseParser).
     */
    private val notifyBuffer = StringBuilder()
    /**
     * Characteristics still waiting for a CCCD write in the multi-notify path. They are consumed
     * front to back, one write per onDescriptorWrite callback.
     */
    private val notifySubscriptions = ArrayDeque<BluetoothGattCharacteristic>()
    /**
     * Counts successful CCCD writes in the multi-notify path. Logged at completion; a count of
     * zero is logged as an error but does not stop setup.
     */
    private var notifySubscribedCount: Int = 0
    /**
     * Accumulates text from the status characteristic. Once it parses as a valid status, the whole
     * text is kept in lastStatus and the buffer is cleared.
     */
    private val statusBuffer = StringBuilder()
    private var lastStatus: String = ""
    /**
     * deviceAwake turns true on the first notification after a connect. connectedAtMs is the
     * elapsedRealtime of that connect, recorded only when wakeUpTimeoutMs is positive. Together
     * they set how long a scheduled command waits.
     */
    private var deviceAwake: Boolean = false
    private var connectedAtMs: Long = 0L
    /**
     * commandGeneration is bumped whenever a scheduled write is superseded or the protocol is
     * reset, so older write runnables return without writing. firstWritePending is true between
     * posting a write and running it.
     */
    private var commandGeneration: Int = 0
    private var firstWritePending: Boolean = false
    /**
     * Set by resetStateFor. It decides how responses are routed in doOnRead, which write type
     * resolveWriteType picks, and which ResponseParser variant is used.
     */
    private var currentSealType: SealType = SealType.JOINTECH_709A

    /**
     * Resets state for the type, then scans and connects to the first advertisement that matches
     * query. Errors from a missing adapter or a failed scan go into the state, not to the caller.
     */
    override fun searchAndConnect(
        query: String,
        type: SealType,
    ) {
        Log.d(TAG, "Query: $query")
        resetStateFor(type)

        val adapter =
            adapter ?: run {
                _state.update {
                    it.copy(
                        connectionState = ConnectionState.DISCONNECTED,
                        errorDetails = "Bluetooth is not turned on",
                    )
                }
                return
            }

        scan(
            adapter,
            onDeviceFound = { result ->
                val matched =
                    if (type == SealType.ATELEMATICS) {
                        // The name in the advertisement's scan record is preferred, and the cached
                        // device name is the fallback.
                        val bleName =
                            result.scanRecord?.deviceName
                                ?: result.device.name
                        bleName
                            ?.trim { it.isWhitespace() || it == '\u0000' }
                            ?.equals(query.trim(), ignoreCase = true) == true
                    } else {
                        // Other types match on a substring of the device name, or of what
                        // TftUtil.getImei returns for the scan result.
                        result.device.name?.contains(query) == true ||
                            TftUtil.getImei(result)?.contains(query) == true
                    }
                if (!matched) {
                    // Returning false keeps the scan running. Returning true makes onScanResult
                    // stop the scan after connect has been started.
                    return@scan false
                }

                if (type == SealType.TOPFLYTECH) {
                    // The raw advertisement bytes are kept for TOPFLYTECH. resetStateFor, called
                    // inside connect right after this, copies scanRecord over, so the bytes
                    // survive and later answer the "INFO" command.
                    _state.update {
                        it.copy(scanRecord = result.scanRecord?.bytes)
                    }
                }

                val address = result.device.address
                connect(MacAddress.new(address), type)
                true
            },
            onScanFailed = { errorCode ->
                Log.w(TAG, "Scan failed with error: $errorCode")
                val errorDetails =
                    BleErrorFormatter.scanFailedError(errorCode, query, type)
                _state.update {
                    it.copy(
                        connectionState = ConnectionState.DISCONNECTED,
                        connectionErrorCode = errorCode,
                        errorDetails = errorDetails,
                    )
                }
            },
        )
    }

    /**
     * Resets state for the type, builds one GATT callback bound to the current connectGeneration,
     * and schedules connectGatt after CONNECT_AFTER_SCAN_DELAY_MS. All later setup steps and every
     * incoming data event flow through this callback.
     */
    override fun connect(
        mac: MacAddress,
        type: SealType,
    ) {
        resetStateFor(type)

        val adapter =
            adapter ?: run {
                _state.update {
                    it.copy(
                        connectionState = ConnectionState.DISCONNECTED,
                        errorDetails = "Bluetooth is not turned on",
                    )
                }
                return
            }

        val device = adapter.getRemoteDevice(mac.value)
        // Captured after resetStateFor has bumped the counter. Any later connect or finish bumps
        // it again, and this callback then ignores connection-state events.
        val generation = connectGeneration

        val callback =
            object : BluetoothGattCallback() {
                override fun onConnectionStateChange(
                    gatt: BluetoothGatt,
                    status: Int,
                    newState: Int,
                ) {
                    super.onConnectionStateChange(gatt, status, newState)
                    if (generation != connectGeneration) return

                    // Retries only when all of these hold: a non-success status listed in
                    // RETRYABLE_GATT_STATUSES, no connection established, the state still
                    // CONNECTING, and retries left. For example, status 133 with two retries left
                    // gives a reconnect after 1000 ms.
                    if (status != BluetoothGatt.GATT_SUCCESS &&
                        status in RETRYABLE_GATT_STATUSES &&
                        newState != BluetoothProfile.STATE_CONNECTED &&
                        _state.value.connectionState == ConnectionState.CONNECTING &&
                        connectRetryCount < MAX_CONNECT_RETRIES
                    ) {
                        connectRetryCount++
                        Log.w(TAG, "GATT status $status, retry connect $connectRetryCount of $MAX_CONNECT_RETRIES")
                        // The failed GATT object is closed before a new one is opened for the same
                        // device. runCatching keeps an exception thrown by close from stopping the
                        // retry.
                        runCatching { gatt.close() }
                        // gatt is cleared and CONNECTING is kept, so the retry condition can match
                        // again on the next failure.
                        _state.update {
                            it.copy(
                                gatt = null,
                                connectionState = ConnectionState.CONNECTING,
                                connectionErrorCode = 0,
                                ready = false,
                                errorDetails = null,
                            )
                        }
                        // The same callback object is reused, so its captured generation still
                        // matches and the retry's events are handled.
                        scheduleGattConnect(device, type, this, CONNECT_RETRY_DELAY_MS * connectRetryCount)
                        return
                    }

                    val errorDetails =
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            BleErrorFormatter.gattStatusError(status, newState, gatt.device?.address, type)
                        } else {
                            null
                        }

                    // Each non-retried state change records the GATT handle, the mapped state and
                    // the raw status. errorDetails is null only when the status is success.
                    _state.update {
                        it.copy(
                            gatt = gatt,
                            connectionState = getConnectionState(newState),
                            connectionErrorCode = status,
                            errorDetails = errorDetails,
                        )
                    }

                    Log.d(TAG, "Status: $newState")
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.e(TAG, "An error happened: $status. Details: $errorDetails")
                    }

                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            Log.d(TAG, "Connected")
                            // The retry counter is reset only on a successful connection, so a
                            // later drop starts with a full retry allowance.
                            connectRetryCount = 0
                            // Wake-up timing is armed only for types with a positive
                            // wakeUpTimeoutMs. Otherwise connectedAtMs stays 0 and
                            // sendScheduledCommand falls back to commandDelayMs.
                            if (_state.value.wakeUpTimeoutMs > 0) {
                                connectedAtMs = SystemClock.elapsedRealtime()
                                deviceAwake = false
                            }
                            // This is the start of setup. onServicesDiscovered continues it, and
                            // ready stays false until notifications are configured.
                            gatt.discoverServices()
                        }

                        else -> {
                            // Any state other than connected clears ready and all buffered
                            // protocol data. Only a full disconnect also closes the GATT object.
                            _state.update {
                                it.copy(ready = false)
                            }
                            resetProtocolState()
                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                gatt.close()
                            }
                        }
                    }
                }

                // On success, stores the services and then takes one of two paths. The
                // multi-notify path runs when extraNotifyUuids is non-empty; otherwise an MTU
                // request is followed by configureNotify.
                override fun onServicesDiscovered(
                    gatt: BluetoothGatt,
                    status: Int,
                ) {
                    super.onServicesDiscovered(gatt, status)

                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.e(TAG, "Service discovery failed: $status")
                        val errorDetails =
                            BleErrorFormatter.servicesDiscoveryError(
                                status,
                                gatt.device?.address,
                                _state.value.serviceUuid,
                            )
                        // A discovery failure is recorded, but the connection is left open and
                        // ready stays false.
                        _state.update {
                            it.copy(
                                connectionErrorCode = status,
                                errorDetails = errorDetails,
                            )
                        }
                        return
                    }

                    _state.update { it.copy(services = gatt.services, errorDetails = null) }

                    if (_state.value.extraNotifyUuids.isNotEmpty()) {
                        prepareMultiNotifyService(gatt)
                        return
                    }

                    // When the request is accepted, configureNotify runs from onMtuChanged
                    // instead. Calling it here as well would start two descriptor writes at once.
                    if (!gatt.requestMtu(247)) {
                        Log.e(TAG, "requestMtu() returned false, enabling notify directly")
                        configureNotify()
                    }
                }

                override
                // Records the negotiated MTU whatever the status, then continues whichever notify
                // path applies. In the multi-notify path the CCCD writes have already finished by
                // this point.
                fun onMtuChanged(
                    gatt: BluetoothGatt,
                    mtu: Int,
                    status: Int,
                ) {
                    super.onMtuChanged(gatt, mtu, status)
                    Log.d(TAG, "MTU changed: mtu=$mtu status=$status")
                    _state.update {
                        it.copy(
                            gatt = gatt,
                            mtu = mtu,
                        )
                    }
                    if (_state.value.extraNotifyUuids.isNotEmpty()) {
                        completeMultiNotifySetup()
                    } else {
                        configureNotify()
                    }
                }

                override fun onDescriptorWrite(
                    gatt: BluetoothGatt,
                    descriptor: BluetoothGattDescriptor,
                    status: Int,
                ) {
                    super.onDescriptorWrite(gatt, descriptor, status)
                    // In the multi-notify path, each descriptor result advances the subscription
                    // queue, and readiness comes later from the MTU step.
                    if (_state.value.extraNotifyUuids.isNotEmpty()) {
                        onNotifyDescriptorWrite(gatt, status)
                        return
                    }
                    // In the single-notify path, a successful CCCD write is the last setup step
                    // and sets ready.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.d(TAG, "CCCD written, notifications enabled")
                        cccdRetryCount = 0
                        _state.update { it.copy(gatt = gatt, ready = true, errorDetails = null) }
                    } else {
                        val errorDetails =
                            BleErrorFormatter.descriptorWriteError(status, descriptor.uuid, cccdRetryCount, CCCD_MAX_RETRIES)
                        Log.e(TAG, "CCCD write failed: status=$status. Details: $errorDetails")
                        _state.update {
                            it.copy(
                                ready = false,
                                connectionErrorCode = status,
                                errorDetails = errorDetails,
                            )
                        }
                        // Retries rewrite the whole notify configuration after
                        // CCCD_RETRY_DELAY_MS. When the retries run out, the error stays in the
                        // state and ready stays false.
                        if (cccdRetryCount < CCCD_MAX_RETRIES) {
                            cccdRetryCount++
                            Log.d(TAG, "CCCD retry $cccdRetryCount of $CCCD_MAX_RETRIES")
                            handler.postDelayed({ configureNotify() }, CCCD_RETRY_DELAY_MS)
                        }
                    }
                }

                override fun onCharacteristicWrite(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    status: Int
                ) {
                    super.onCharacteristicWrite(gatt, characteristic, status)
                    // Every completed characteristic write, not only heartbeats, overwrites
                    // messageSent with whether that write succeeded.
                    _state.update {
                        it.copy(messageSent = status == BluetoothGatt.GATT_SUCCESS)
                    }
                }

                // The value-carrying overload. Both overloads pass the bytes and source UUID to
                // doOnRead.
                override fun onCharacteristicChanged(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    value: ByteArray,
                ) {
                    super.onCharacteristicChanged(gatt, characteristic, value)
                    doOnRead(value, characteristic.uuid)
                }

                @Deprecated("Deprecated in Java")
                override fun onCharacteristicChanged(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic
                ) {
                    // The older overload reads the value from the characteristic object and
                    // returns when it is null.
                    val value = characteristic.value ?: return
                    doOnRead(value, characteristic.uuid)
                }

                @Deprecated("Deprecated in Java")
                override
                // The version check keeps this older overload from delivering reads on API 33 and
                // up, where the overload that receives the value delivers them instead.
                fun onCharacteristicRead(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    status: Int,
                ) {
                    super.onCharacteristicRead(gatt, characteristic, status)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        characteristic.value?.let { doOnRead(it, characteristic.uuid) }
                    }
                }

                override
                fun onCharacteristicRead(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    value: ByteArray,
                    status: Int,
                ) {
                    super.onCharacteristicRead(gatt, characteristic, value, status)
                    doOnRead(value, characteristic.uuid)
                }

                // Routes incoming bytes by device type. TOPFLYTECH publishes every chunk as is.
                // Types with a status characteristic go through the scheduled handlers. All others
                // buffer until takeBleFrame returns a complete frame.
                private fun doOnRead(
                    value: ByteArray,
                    characteristicUuid: UUID,
                ) {
                    // ISO-8859-1 maps each byte to exactly one character, so the text keeps the
                    // original byte values and length.
                    val response = value.toString(Charsets.ISO_8859_1)
                    Log.d(TAG, "Response: $response")

                    if (currentSealType == SealType.TOPFLYTECH) {
                        _state.update {
                            it.copy(messageReceived = response)
                        }
                    } else if (_state.value.statusNotifyUuid != null) {
                        handleScheduledNotification(response, characteristicUuid)
                    } else {
                        // Chunks are appended until a frame is available. Text that takeBleFrame
                        // does not consume stays in the buffer for the next chunk.
                        notifyBuffer.append(response)
                        notifyBuffer.takeBleFrame()?.let { frame ->
                            _state.update { it.copy(messageReceived = frame) }
                        }
                    }
                }
            }

        // The first connect waits CONNECT_AFTER_SCAN_DELAY_MS. Retries go through the same
        // scheduler with longer delays.
        scheduleGattConnect(device, type, callback, CONNECT_AFTER_SCAN_DELAY_MS)
    }

    /**
     * Posts connectGatt on the main handler after delayMs. The runnable re-checks the generation,
     * so a connect or finish that happens during the delay cancels it.
     */
    private fun scheduleGattConnect(
        device: BluetoothDevice,
        type: SealType,
        callback: BluetoothGattCallback,
        delayMs: Long,
    ) {
        cancelPendingConnect()
        val generation = connectGeneration
        pendingConnect =
            Runnable {
                pendingConnect = null
                // Compared against the generation captured when this runnable was posted. The
                // callback carries its own separate snapshot.
                if (generation != connectGeneration) return@Runnable
                Log.d(TAG, "connectGatt after ${delayMs}ms for $type")
                val gatt =
                    device.connectGatt(
                        context,
                        false,
                        callback,
                        BluetoothDevice.TRANSPORT_LE,
                    )
                // The new GATT object is stored right away, so finish can close it even before any
                // callback arrives.
                _state.update { it.copy(gatt = gatt) }
            }.also { handler.postDelayed(it, delayMs) }
    }

    private fun cancelPendingConnect() {
        pendingConnect?.let(handler::removeCallbacks)
        pendingConnect = null
    }

    /**
     * Writes a command to the configured write characteristic. It returns false, with errorDetails
     * set, when there is no GATT, service or characteristic, or when the write is rejected. Types
     * with a status characteristic take the scheduled path instead.
     */
    @SuppressLint("MissingPermission")
    override fun sendCommand(command: ByteArray): Boolean {
        // "INFO" never reaches the device. It answers with the stored advertisement bytes as text,
        // or an empty string when none were kept.
        if (command.contentEquals("INFO".toByteArray())) {
            _state.update { it.copy(messageReceived = _state.value.scanRecord?.toString(Charsets.ISO_8859_1) ?: "") }
            return true
        }

        val gatt =
            _state.value.gatt ?: run {
                val errorDetails = BleErrorFormatter.gattNullError(_state.value.connectionState)
                Log.e(TAG, errorDetails)
                _state.update { it.copy(errorDetails = errorDetails) }
                return false
            }

        // A reconnect is requested but not awaited; the write below is still attempted on the same
        // GATT object.
        if (_state.value.connectionState == ConnectionState.DISCONNECTED) {
            gatt.connect()
        }

        Log.d(TAG, "Write: ${command.decodeToString()}")
        // The services list is filled only after successful discovery, so a command sent earlier
        // fails here and returns false.
        val service =
            _state.value.services.firstOrNull { it.uuid == _state.value.serviceUuid } ?: run {
                val errorDetails =
                    BleErrorFormatter.serviceNotFoundError(_state.value.serviceUuid, _state.value.services.size)
                Log.e(TAG, errorDetails)
                _state.update { it.copy(errorDetails = errorDetails) }
                return false
            }
        val characteristic =
            service.getCharacteristic(_state.value.writeUuid) ?: run {
                val errorDetails =
                    BleErrorFormatter.writeCharacteristicNotFoundError(_state.value.writeUuid)
                Log.e(TAG, errorDetails)
                _state.update { it.copy(errorDetails = errorDetails) }
                return false
            }
        val writeType = characteristic.resolveWriteType()

        // The lookups above run for scheduled types too. A missing service or characteristic
        // therefore still returns false before anything is scheduled.
        if (_state.value.statusNotifyUuid != null) {
            return sendScheduledCommand(command)
        }

        // Clearing the buffer and messageReceived before writing makes the next published frame
        // the reply to this command. sentBytes records what was sent.
        notifyBuffer.clear()
        _state.update { it.copy(messageReceived = "", sentBytes = command) }

        return writeGattCharacteristic(gatt, characteristic, command, writeType)
    }

    /**
     * Cancels any pending scheduled write and clears both buffers. An empty command returns the
     * last valid status at once; any other command is scheduled after a delay that depends on
     * whether the device has woken.
     */
    private fun sendScheduledCommand(command: ByteArray): Boolean {
        commandGeneration++
        firstWritePending = false
        notifyBuffer.clear()
        statusBuffer.clear()

        // An empty command only asks for the cached status. It is published right away and nothing
        // is written.
        if (command.isEmpty()) {
            _state.update {
                it.copy(messageReceived = lastStatus, sentBytes = command, errorDetails = null)
            }
            return true
        }

        _state.update { it.copy(messageReceived = "", sentBytes = command, errorDetails = null) }

        // Once awake, only commandDelayMs applies. Before that, the write waits out the rest of
        // the wake-up window. For example, wakeUpTimeoutMs 5000, commandDelayMs 300 and 1200 ms
        // since connect give max(3800, 300) = 3800 ms.
        val delayMs =
            if (deviceAwake) {
                _state.value.commandDelayMs
            } else {
                val elapsedMs =
                    SystemClock.elapsedRealtime() - connectedAtMs
                maxOf(
                    _state.value.wakeUpTimeoutMs - elapsedMs,
                    _state.value.commandDelayMs,
                )
            }
        scheduleCommandWrite(command, delayMs)
        return true
    }

    /**
     * Posts one write guarded by a fresh commandGeneration. If commandRetryDelayMs is positive and
     * messageReceived is still empty when that delay ends, the write is repeated once.
     */
    private fun scheduleCommandWrite(
        command: ByteArray,
        delayMs: Long,
    ) {
        // Incrementing here invalidates every runnable posted earlier, including the one this call
        // replaces when a wake-up reschedules the write.
        val generation = ++commandGeneration
        // Lets handleScheduledNotification know a write is still waiting, so an early wake-up
        // notification can move it forward.
        firstWritePending = true

        val writeAction =
            Runnable {
                if (generation != commandGeneration) return@Runnable
                firstWritePending = false
                // A failed first write skips the retry timer entirely.
                if (!writeScheduledCommand(command)) return@Runnable

                val commandRetryDelay = _state.value.commandRetryDelayMs
                if (commandRetryDelay > 0) {
                    handler.postDelayed(
                        {
                            if (generation != commandGeneration) return@postDelayed
                            // messageReceived is cleared before scheduling and set only when a
                            // response is published, so an empty value here means no answer has
                            // arrived yet.
                            if (_state.value.messageReceived.isEmpty()) {
                                Log.d(TAG, "Нет ответа, повторяем команду")
                                writeScheduledCommand(command)
                            }
                        },
                        commandRetryDelay,
                    )
                }
            }

        // A non-positive delay, such as a wake-up window that has already passed, is posted to run
        // as soon as possible.
        if (delayMs <= 0) {
            handler.post(writeAction)
        } else {
            handler.postDelayed(writeAction, delayMs)
        }
    }

    /**
     * Repeats the service and characteristic lookups at run time, since the GATT object or
     * services may have changed during the delay. Returns false without recording an error when
     * any of them is missing.
     */
    @SuppressLint("MissingPermission")
    private fun writeScheduledCommand(command: ByteArray): Boolean {
        val gatt = _state.value.gatt ?: return false
        val service = _state.value.services.firstOrNull { it.uuid == _state.value.serviceUuid } ?: return false
        val characteristic = service.getCharacteristic(_state.value.writeUuid) ?: return false
        val writeType = characteristic.resolveWriteType()
        Log.d(TAG, "Write scheduled: ${command.decodeToString()}")
        return writeGattCharacteristic(gatt, characteristic, command, writeType)
    }

    /**
     * Returns true only when the stack accepts the write. errorDetails is cleared on acceptance
     * and set on rejection. The result says nothing about delivery; that is reported later through
     * onCharacteristicWrite.
     */
    @SuppressLint("MissingPermission")
    private fun writeGattCharacteristic(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        command: ByteArray,
        writeType: Int,
    ): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the call returns a status code, and only BluetoothStatusCodes.SUCCESS
            // counts as accepted.
            val result = gatt.writeCharacteristic(characteristic, command, writeType)
            Log.d(TAG, "Write res: $result, type: $writeType")
            val success = result == BluetoothStatusCodes.SUCCESS
            if (!success) {
                _state.update {
                    it.copy(errorDetails = BleErrorFormatter.writeRejectedError(result, writeType, command))
                }
            } else {
                _state.update { it.copy(errorDetails = null) }
            }
            success
        } else {
            @Suppress("DEPRECATION")
            run {
                characteristic.writeType = writeType
                characteristic.value = command
                // Before API 33, the value and write type go on the characteristic object itself
                // and the call returns a Boolean. A rejection is reported to the formatter with
                // code -1.
                val result = gatt.writeCharacteristic(characteristic)
                Log.d(TAG, "Write res: $result, type: $writeType")
                if (!result) {
                    _state.update {
                        it.copy(errorDetails = BleErrorFormatter.writeRejectedError(-1, writeType, command))
                    }
                } else {
                    _state.update { it.copy(errorDetails = null) }
                }
                result
            }
        }

    /**
     * The first notification after a connect marks the device awake. If a scheduled write is still
     * waiting out the wake-up window, it is rescheduled with only commandDelayMs. The chunk is
     * then routed by its source characteristic.
     */
    private fun handleScheduledNotification(
        chunk: String,
        characteristicUuid: UUID,
    ) {
        val wasAwake = deviceAwake
        deviceAwake = true
        // The reschedule happens only on the transition to awake, while a write is pending, and
        // when there is a command to send.
        if (!wasAwake &&
            firstWritePending &&
            _state.value.sentBytes.isNotEmpty()
        ) {
            Log.d(TAG, "Прибор проснулся ($characteristicUuid)")
            val pending = _state.value.sentBytes
            scheduleCommandWrite(pending, _state.value.commandDelayMs)
        }

        if (characteristicUuid == _state.value.statusNotifyUuid) {
            handleStatusNotification(chunk)
        } else {
            handleResponseNotification(chunk)
        }
    }

    /**
     * Buffers response text and publishes the whole buffer only when its parse names the OPEN
     * command. A Success or Error for any other command returns early and leaves the text
     * buffered, bounded by trimProtocolBuffer.
     */
    private fun handleResponseNotification(chunk: String) {
        notifyBuffer.append(chunk)
        trimProtocolBuffer(notifyBuffer)

        val parser = ResponseParser(currentSealType)
        // getInfo is false here, unlike the status path, which requires a valid payload
        // before accepting a frame.
        when (val result = parser.parse(notifyBuffer.toString(), getInfo = false)) {
            is ResponseResult.Success -> {
                if (result.command != CommandType.OPEN) return
            }
            is ResponseResult.Error -> {
                if (result.command != CommandType.OPEN) return
            }
        }

        val frame = notifyBuffer.toString()
        notifyBuffer.clear()
        _state.update { it.copy(messageReceived = frame) }
    }

    /**
     * Buffers status text until it parses successfully with payload checking. The valid frame is
     * always cached in lastStatus, but it is published only when no command bytes are recorded.
     */
    private fun handleStatusNotification(chunk: String) {
        statusBuffer.append(chunk)
        trimProtocolBuffer(statusBuffer)

        val parser = ResponseParser(currentSealType)
        val hasValidStatus =
            parser.parse(statusBuffer.toString(), getInfo = true) is
                ResponseResult.Success
        if (!hasValidStatus) return

        val frame = statusBuffer.toString()
        statusBuffer.clear()
        lastStatus = frame
        // Publishing only when sentBytes is empty stops status updates from overwriting a
        // pending command's response.
        if (_state.value.sentBytes.isEmpty()) {
            _state.update { it.copy(messageReceived = frame) }
        }
    }

    /**
     * Drops the oldest characters. For example, a 600-character buffer loses its first 88 and
     * keeps the newest 512.
     */
    private fun trimProtocolBuffer(buffer: StringBuilder) {
        if (buffer.length > PROTOCOL_BUFFER_LIMIT) {
            buffer.delete(0, buffer.length - PROTOCOL_BUFFER_LIMIT)
        }
    }

    /**
     * Clears everything tied to the current link. The commandGeneration bump also turns any posted
     * scheduled write or retry into a no-op.
     */
    private fun resetProtocolState() {
        commandGeneration++
        firstWritePending = false
        notifySubscriptions.clear()
        notifySubscribedCount = 0
        notifyBuffer.clear()
        statusBuffer.clear()
        lastStatus = ""
        deviceAwake = false
        connectedAtMs = 0L
    }

    /**
     * Chooses a write characteristic, queues every notify or indicate characteristic among
     * notifyUuid and extraNotifyUuids, and starts subscribing. A missing service or writable
     * characteristic disconnects.
     */
    @SuppressLint("MissingPermission")
    private fun prepareMultiNotifyService(gatt: BluetoothGatt) {
        val service =
            gatt.services.firstOrNull { it.uuid == _state.value.serviceUuid }
                ?: run {
                    Log.e(TAG, "Service ${_state.value.serviceUuid} not found")
                    gatt.disconnect()
                    return
                }

        // writeUuid is tried before writeFallbackUuid. The first one present in the service that
        // passes isWritable wins.
        val write =
            listOfNotNull(_state.value.writeUuid, _state.value.writeFallbackUuid)
                .firstNotNullOfOrNull { uuid -> service.getCharacteristic(uuid)?.takeIf { it.isWritable() } }

        if (write == null) {
            val errorDetails =
                BleErrorFormatter.writeCharacteristicNotFoundError(_state.value.writeUuid)
            Log.e(TAG, errorDetails)
            _state.update { it.copy(errorDetails = errorDetails) }
            gatt.disconnect()
            return
        }

        // The chosen UUID replaces writeUuid in the state, so later sendCommand lookups find the
        // characteristic that was actually selected.
        _state.update { it.copy(writeUuid = write.uuid) }

        val notifyTargets = setOf(_state.value.notifyUuid) + _state.value.extraNotifyUuids
        notifySubscriptions.clear()
        // Only characteristics that advertise notify or indicate are queued. A target UUID the
        // service lacks is simply absent from the queue.
        service.characteristics
            .filter { it.uuid in notifyTargets }
            .filter { characteristic ->
                characteristic.properties and
                    (
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY or
                            BluetoothGattCharacteristic.PROPERTY_INDICATE
                    ) != 0
            }.forEach { notifySubscriptions.addLast(it) }
        notifySubscribedCount = 0

        Log.d(
            TAG,
            "Service ${service.uuid}: write=${write.uuid}, subscriptions=${notifySubscriptions.size}",
        )
        // Subscriptions are written one at a time. Each onDescriptorWrite callback calls
        // subscribeNextNotify again to take the next one.
        subscribeNextNotify(gatt)
    }

    /**
     * Takes characteristics from the queue until one CCCD write has started, then returns to wait
     * for its callback. Once the queue is empty, it moves on to the MTU step.
     */
    @SuppressLint("MissingPermission")
    private fun subscribeNextNotify(gatt: BluetoothGatt) {
        while (notifySubscriptions.isNotEmpty()) {
            val characteristic = notifySubscriptions.removeFirst()
            // A characteristic is skipped without any error when it has no CCCD, when local
            // notification cannot be enabled, or when the descriptor write does not start.
            val cccd = characteristic.getDescriptor(CCCD_UUID) ?: continue

            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                continue
            }

            // The indication value is used whenever the characteristic supports indications, even
            // if it supports notifications as well.
            val useIndication =
                characteristic.properties and
                    BluetoothGattCharacteristic.PROPERTY_INDICATE != 0
            val enableValue =
                if (useIndication) {
                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                } else {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                }

            val started =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeDescriptor(cccd, enableValue) ==
                        BluetoothStatusCodes.SUCCESS
                } else {
                    @Suppress("DEPRECATION")
                    cccd.value = enableValue
                    @Suppress("DEPRECATION")
                    gatt.writeDescriptor(cccd)
                }
            if (started) return
        }

        // Setup goes on to the MTU step and readiness even when no subscription succeeded.
        if (notifySubscribedCount == 0) {
            Log.e(TAG, "Не удалось подписаться на уведомления")
        }
        requestMtuForNotify(gatt)
    }

    /**
     * Counts successful subscriptions only. A failure is logged and the queue simply moves on.
     */
    private fun onNotifyDescriptorWrite(
        gatt: BluetoothGatt,
        status: Int,
    ) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            notifySubscribedCount++
        } else {
            Log.w(TAG, "CCCD write failed: status=$status")
        }
        subscribeNextNotify(gatt)
    }

    /**
     * If the MTU request is refused, setup completes at once. Otherwise onMtuChanged completes it,
     * or the fallback timer does after MTU_FALLBACK_TIMEOUT_MS.
     */
    @SuppressLint("MissingPermission")
    private fun requestMtuForNotify(gatt: BluetoothGatt) {
        val generation = connectGeneration
        if (!gatt.requestMtu(247)) {
            completeMultiNotifySetup()
            return
        }
        handler.postDelayed(
            {
                // The timer acts only for the same connection, and only if ready is still false,
                // so it does nothing once onMtuChanged has completed setup.
                if (generation == connectGeneration && !_state.value.ready) {
                    completeMultiNotifySetup()
                }
            },
            MTU_FALLBACK_TIMEOUT_MS,
        )
    }

    private fun completeMultiNotifySetup() {
        Log.d(TAG, "Notify setup ready, subscriptions=$notifySubscribedCount")
        _state.update { it.copy(ready = true, errorDetails = null) }
    }

    /**
     * Enables notifications on notifyUuid in the single-notify path. A missing GATT, service,
     * characteristic or CCCD returns after a log, leaving ready false. Success is reported later
     * through onDescriptorWrite.
     */
    @SuppressLint("MissingPermission")
    private fun configureNotify() {
        val gatt = _state.value.gatt ?: return

        val service =
            _state.value.services.firstOrNull { it.uuid == _state.value.serviceUuid } ?: run {
                Log.e(TAG, "Service ${_state.value.serviceUuid} not found")
                return
            }
        val characteristic =
            service.getCharacteristic(_state.value.notifyUuid) ?: run {
                Log.e(TAG, "No notify char ${_state.value.notifyUuid} found")
                return
            }

        // The characteristic must advertise notify or indicate. Whichever it supports, the
        // descriptor gets the notification value.
        if (characteristic.properties and (BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            gatt.setCharacteristicNotification(characteristic, true)
            val descriptor = characteristic.getDescriptor(CCCD_UUID) ?: run {
                Log.e(TAG, "No CCCD on notify char")
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            } else {
                @Suppress("DEPRECATION")
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                @Suppress("DEPRECATION")
                gatt.writeDescriptor(descriptor)
            }
        } else {
            Log.e(TAG, "Notify char does not support notifications: properties=${characteristic.properties}")
        }
    }

    /**
     * ATELEMATICS prefers write-with-response and other types prefer write-without-response. For
     * example, a characteristic advertising both gets WRITE_TYPE_DEFAULT for ATELEMATICS and
     * WRITE_TYPE_NO_RESPONSE for the others.
     */
    private fun BluetoothGattCharacteristic.resolveWriteType(): Int =
        if (currentSealType == SealType.ATELEMATICS) {
            if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) {
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            } else {
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            }
        } else {
            if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) {
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            } else {
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }
        }

    /**
     * Maps the platform profile states onto ConnectionState. Any other value, such as
     * disconnecting, becomes UNKNOWN.
     */
    private fun getConnectionState(state: Int) =
        when (state) {
            BluetoothProfile.STATE_DISCONNECTED -> ConnectionState.DISCONNECTED
            BluetoothProfile.STATE_CONNECTING -> ConnectionState.CONNECTING
            BluetoothProfile.STATE_CONNECTED -> ConnectionState.CONNECTED
            else -> ConnectionState.UNKNOWN
        }

    /**
     * Tears everything down: stops the scan, invalidates both generation counters, drops every
     * handler callback, disconnects if needed, closes GATT and restores the empty state.
     */
    @SuppressLint("MissingPermission")
    override fun finish() {
        stopScan()
        cancelPendingConnect()
        connectGeneration++
        connectRetryCount = 0
        resetProtocolState()
        // This removes every runnable on this handler at once, including connect retries,
        // scheduled writes, CCCD retries, the scan timeout and the MTU fallback.
        handler.removeCallbacksAndMessages(null)
        val gatt = _state.value.gatt
        // disconnect is requested only when a link may exist. close always runs when a GATT object
        // is held.
        if (_state.value.connectionState != ConnectionState.DISCONNECTED && gatt != null) {
            gatt.disconnect()
        }
        gatt?.close()
        _state.update { DeviceConnectionState.None }
    }

    /**
     * Loads the default configuration for the seal type and cancels scan, connect and protocol
     * work from any earlier session. The state is left CONNECTING with errors cleared.
     */
    private fun resetStateFor(type: SealType) {
        val preset =
            when (type) {
                SealType.JOINTECH_709A, SealType.JOINTECH_701 -> DeviceConnectionState.Jointech709
                SealType.AGAT -> DeviceConnectionState.Agat
                SealType.TOPFLYTECH -> DeviceConnectionState.Topflytech
                SealType.ATELEMATICS -> DeviceConnectionState.Atelematics
            }
        stopScan()
        cancelPendingConnect()
        connectGeneration++
        connectRetryCount = 0
        currentSealType = type
        resetProtocolState()
        cccdRetryCount = 0
        // scanRecord is carried over from the previous state so that an advertisement stored
        // during search survives the reset.
        _state.update { current ->
            preset.copy(
                connectionState = ConnectionState.CONNECTING,
                scanRecord = current.scanRecord,
                errorDetails = null,
            )
        }
    }

    /**
     * Starts an unfiltered LE scan and passes each result to onDeviceFound until it returns true.
     * The scan stops after SCAN_TIMEOUT_MS or on failure.
     */
    @SuppressLint("MissingPermission")
    private fun scan(
        adapter: BluetoothAdapter,
        onDeviceFound: (ScanResult) -> Boolean,
        onScanFailed: (Int) -> Unit,
    ) {
        // A missing scanner is reported through onScanFailed with code -1, and no scan starts.
        val scanner =
            adapter.bluetoothLeScanner
                ?: run {
                    onScanFailed(-1)
                    return
                }

        val callback =
            object : ScanCallback() {
                override fun onScanResult(
                    callbackType: Int,
                    result: ScanResult,
                ) {
                    super.onScanResult(callbackType, result)
                    // The first accepted result stops the scan. Results that arrive later find no
                    // active scan and are still passed to onDeviceFound.
                    if (onDeviceFound(result)) {
                        stopScan()
                    }
                }

                override fun onScanFailed(errorCode: Int) {
                    super.onScanFailed(errorCode)
                    Log.w(TAG, "Scan failed: $errorCode")
                    stopScan()
                    onScanFailed(errorCode)
                }
            }

        // Stored so that stopScan, called from resetStateFor, finish or the callbacks, can stop
        // this exact scan.
        activeScanner = scanner
        activeScanCallback = callback

        val timeoutRunnable =
            object : Runnable {
                override fun run() {
                    // The identity check makes a timeout from an earlier scan do nothing if it
                    // runs after a newer scan has replaced it.
                    if (scanTimeoutRunnable !== this) return
                    Log.d(TAG, "Scan timeout ended (10s)")
                    stopScan()
                    _state.update {
                        it.copy(
                            connectionState = ConnectionState.DISCONNECTED,
                            errorDetails = BleErrorFormatter.scanTimeoutError(null, null),
                        )
                    }
                }
            }
        scanTimeoutRunnable = timeoutRunnable

        Log.d(TAG, "Scan started")
        scanner.startScan(callback)
        handler.postDelayed(timeoutRunnable, SCAN_TIMEOUT_MS)
    }

    /**
     * Clears the timeout and the scan fields before stopping, so repeated calls are harmless. An
     * exception thrown by stopScan is caught by runCatching.
     */
    @SuppressLint("MissingPermission")
    private fun stopScan() {
        scanTimeoutRunnable?.let(handler::removeCallbacks)
        scanTimeoutRunnable = null

        val callback = activeScanCallback
        activeScanCallback = null
        val scanner = activeScanner
        activeScanner = null

        if (callback != null) {
            runCatching { scanner?.stopScan(callback) }
        }
    }
}

/*
 * Treats a GATT characteristic as writable when either its write or its write-without-response
 * property bit is set.
 */
private fun BluetoothGattCharacteristic.isWritable(): Boolean =
    properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0 ||
    properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0
