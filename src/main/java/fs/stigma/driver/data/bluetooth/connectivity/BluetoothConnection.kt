/*
 * Contract for a BLE link: observable state, connecting by search query or MAC, Boolean-returning
 * command writes and finish().
 */
package fs.stigma.driver.data.bluetooth.connectivity

import kotlinx.coroutines.flow.StateFlow

interface BluetoothConnection {
    val state: StateFlow<DeviceConnectionState>
    fun searchAndConnect(query: String, type: SealType = SealType.JOINTECH_709A)
    fun connect(mac: MacAddress, type: SealType = SealType.JOINTECH_709A)
    fun sendCommand(command: ByteArray): Boolean
    fun finish()
}
