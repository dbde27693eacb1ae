/*
 * Describes one Bluetooth LE device connection as an immutable snapshot, and supplies presets of
 * GATT service and characteristic UUIDs and command timings for each device family. Each preset is
 * built from None with copy, which overrides only the listed fields, so every field a preset
 * leaves out keeps None's value. Code that holds a state changes it by copying it into a new
 * instance.
 */
package fs.stigma.driver.data.bluetooth.connectivity

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import java.util.UUID

/**
 * The ByteArray fields take part in the generated equals and hashCode by reference, not by
 * content. Two states holding equal bytes in separate arrays therefore compare unequal.
 */
data class DeviceConnectionState(
    val gatt: BluetoothGatt?,
    val connectionState: ConnectionState,
    val connectionErrorCode: Int = 0,
    val mtu: Int,
    val ready: Boolean = false,
    val serviceUuid: UUID = UUID.randomUUID(),
    val writeUuid: UUID = UUID.randomUUID(),
    val writeFallbackUuid: UUID? = null,
    val notifyUuid: UUID = UUID.randomUUID(),
    val extraNotifyUuids: List<UUID> = emptyList(),
    val statusNotifyUuid: UUID? = null,
    val wakeUpTimeoutMs: Long = 0,
    val commandDelayMs: Long = 0,
    val commandRetryDelayMs: Long = 0,
    val services: List<BluetoothGattService> = emptyList(),
    val messageSent: Boolean = false,
    val messageReceived: String = "",
    val sentBytes: ByteArray = ByteArray(0),
    val scanRecord: ByteArray? = null,
    val errorDetails: String? = null,
) {
    /**
     * The presets are vals, so each one is built once, when the companion is first used.
     */
    companion object {
        /**
         * Every field not given here keeps its default. The randomUUID defaults are drawn once for
         * None, and presets inherit those values wherever they do not override them.
         */
        val None = DeviceConnectionState(
            gatt = null,
            connectionState = ConnectionState.UNKNOWN,
            mtu = -1,
        )

        /**
         * # Connection presets for Jointech709 devices
         */

        val Jointech709 = None.copy(
            serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
            writeUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
            notifyUuid = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"),
        )

        /**
         * Agat is copied from Jointech709 rather than from None. It therefore shares that preset's
         * write and notify UUIDs and differs only in serviceUuid.
         */
        val Agat = Jointech709.copy(
            serviceUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
        )

        /**
         * # Connection preset for Topflytech devices
         */

        val Topflytech = None.copy(
            serviceUuid = UUID.fromString("27760001-999c-4d6a-9fc4-c7272be10900"),
            writeUuid = UUID.fromString("27760003-999c-4d6a-9fc4-c7272be10900"),
            notifyUuid = UUID.fromString("27760003-999c-4d6a-9fc4-c7272be10900"),
        )

        /**
         * # Connection preset for Atelematics devices
         */

        val Atelematics = None.copy(
            serviceUuid = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb"),
            writeUuid = UUID.fromString("00008901-0000-1000-8000-00805f9b34fb"),
            writeFallbackUuid = UUID.fromString("00008902-0000-1000-8000-00805f9b34fb"),
            notifyUuid = UUID.fromString("00008900-0000-1000-8000-00805f9b34fb"),
            extraNotifyUuids = listOf(UUID.fromString("00008902-0000-1000-8000-00805f9b34fb")),
            statusNotifyUuid = UUID.fromString("00008902-0000-1000-8000-00805f9b34fb"),
            wakeUpTimeoutMs = 5_000L,
            commandDelayMs = 350L,
            commandRetryDelayMs = 4_000L,
        )
    }
}
