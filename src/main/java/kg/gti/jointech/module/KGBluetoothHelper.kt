/*
 * Wraps the FastBle callbacks in coroutines for one device at a time. connect runs three steps in
 * order: it turns the MAC into a BleDevice, turns on notifications, then asks for the MTU. Each
 * notification's bytes are added to a text buffer, cut into frames by takeBleFrame and queued in
 * an unlimited channel. sendAsciiCommandAwaitResponse empties that queue, writes the command and
 * takes the next frame as the reply. The connected device is the one piece of shared state: write
 * needs it, and both disconnect and a dropped link clear it.
 */
package kg.gti.jointech.module

import android.bluetooth.BluetoothGatt
import android.content.Context
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import fs.stigma.driver.data.bluetooth.connectivity.takeBleFrame
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * KGBluetoothHelper - BLE UART link for the KG adapter: connects by MAC, enables notifications on
 * the notify characteristic, writes ASCII commands and hands back the next "(...)" frame.
 */
class KGBluetoothHelper(
    context: Context,
    private val serviceUuid: UUID,
    private val writeUuid: UUID,
    private val notifyUuid: UUID,
    private val mtu: Int
) {
    /**
     * Set once connect has the device, and cleared by disconnect or onDisConnected. While it is
     * null, write fails with "Not connected".
     */
    private var bleDevice: BleDevice? = null
    /**
     * Holds received text that does not yet make a whole frame. The drain loop in the notify
     * callback relies on takeBleFrame removing each frame it returns and returning null when no
     * whole frame is left.
     */
    private val notifyBuffer = StringBuilder()
    /**
     * The channel is UNLIMITED, so trySend from the BLE callback never fails for lack of room, and
     * frames wait until a command reads them.
     */
    private val frames = Channel<String>(Channel.UNLIMITED)

    /**
     * Every exception, the connect timeout included, comes back as a failed Result instead of
     * being thrown.
     */
    suspend fun connect(macAddress: String): Result<Unit> = runCatching {
        // Only this step is bounded, by CONNECT_TIMEOUT_MS (15 s). The notify and MTU steps below
        // wait for their callbacks with no timeout of their own.
        val device = withTimeout(CONNECT_TIMEOUT_MS) {
            suspendCancellableCoroutine<BleDevice> { cont ->
                BleManager.getInstance().connect(macAddress, object : BleGattCallback() {
                    override fun onStartConnect() {}

                    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                        // isActive stops a second resume, for example a failure callback that
                        // arrives after the timeout has already cancelled the continuation.
                        if (cont.isActive) cont.resumeWithException(IllegalStateException("Connect failed: ${exception?.description}"))
                    }

                    override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt?, status: Int) {
                        if (cont.isActive) cont.resume(bleDevice)
                    }

                    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                        // A drop after connecting only clears the field, so the next write fails
                        // with "Not connected" until connect is called again.
                        this@KGBluetoothHelper.bleDevice = null
                    }
                })
            }
        }
        // The device is stored before notify is set up, so it stays recorded even if the notify
        // step fails and connect returns a failure.
        bleDevice = device
        // Notifications must be on before any command is sent, because replies arrive only through
        // onCharacteristicChanged.
        suspendCancellableCoroutine<Unit> { cont ->
            BleManager.getInstance().notify(device, serviceUuid.toString(), notifyUuid.toString(), object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    if (cont.isActive) cont.resume(Unit)
                }

                override fun onNotifyFailure(exception: BleException?) {
                    if (cont.isActive) cont.resumeWithException(IllegalStateException("Notify failed: ${exception?.description}"))
                }

                override fun onCharacteristicChanged(data: ByteArray?) {
                    // A reply can come in several notifications: frames are taken whole.
                    notifyBuffer.append(String(data ?: ByteArray(0), Charsets.US_ASCII))
                    // One notification can hold more than one frame, so frames are taken until
                    // none is whole. Any incomplete tail stays in notifyBuffer and is joined by
                    // the next notification.
                    while (true) {
                        val frame = notifyBuffer.takeBleFrame() ?: break
                        // Frames that arrive while no command is waiting stay queued. The next
                        // sendAsciiCommandAwaitResponse drops them before it writes.
                        frames.trySend(frame)
                    }
                }
            })
        }
        // A refused MTU keeps the default one; the link stays usable.
        suspendCancellableCoroutine<Unit> { cont ->
            BleManager.getInstance().setMtu(device, mtu, object : BleMtuChangedCallback() {
                override fun onSetMTUFailure(exception: BleException?) {
                    if (cont.isActive) cont.resume(Unit)
                }

                override fun onMtuChanged(mtu: Int) {
                    if (cont.isActive) cont.resume(Unit)
                }
            })
        }
    }

    /**
     * Does not wait for the link to close. It asks FastBle to disconnect, clears the field at once
     * and returns success.
     */
    suspend fun disconnect(): Result<Unit> {
        bleDevice?.let { BleManager.getInstance().disconnect(it) }
        bleDevice = null
        return Result.success(Unit)
    }

    suspend fun write(data: ByteArray): Result<Unit> = runCatching {
        // Fails before connect has succeeded, or after any disconnect or link drop.
        val device = bleDevice ?: error("Not connected")
        suspendCancellableCoroutine<Unit> { cont ->
            BleManager.getInstance().write(device, serviceUuid.toString(), writeUuid.toString(), data, false, object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    // The continuation resumes only on the callback where current equals total,
                    // which is the last packet of this write.
                    if (current == total && cont.isActive) cont.resume(Unit)
                }

                override fun onWriteFailure(exception: BleException?) {
                    if (cont.isActive) cont.resumeWithException(IllegalStateException("Write failed: ${exception?.description}"))
                }
            })
        }
    }

    /**
     * Writes the ASCII command and waits for the next complete "(...)" frame from the device.
     */
    suspend fun sendAsciiCommandAwaitResponse(command: String, timeoutMs: Long = RESPONSE_TIMEOUT_MS): Result<String> {
        // Frames left over from an earlier command are dropped.
        while (frames.tryReceive().isSuccess) Unit
        // The command is encoded as US-ASCII, so any character outside ASCII is sent as a
        // replacement byte.
        val written = write(command.toByteArray(Charsets.US_ASCII))
        // A failed write is returned as it is, and no frame is awaited.
        if (written.isFailure) return Result.failure(written.exceptionOrNull()!!)
        // The reply is the first frame queued after the drain. Any failure while waiting, the
        // timeout included, is replaced by one exception whose message names the command, so the
        // first cause is not kept.
        return runCatching {
            withTimeout(timeoutMs) { frames.receive() }
        }.recoverCatching { throw IllegalStateException("Timeout / no response to $command") }
    }

    private companion object {
        /**
         * connect gives up after 15 s. Each reply wait defaults to 5 s, and a caller can change
         * that through timeoutMs.
         */
        const val CONNECT_TIMEOUT_MS = 15_000L
        const val RESPONSE_TIMEOUT_MS = 5_000L
    }
}
