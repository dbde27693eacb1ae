package kg.gti.jointech.module.sdk.ble

import kg.gti.jointech.module.sdk.api.DeviceAdapter
import kg.gti.jointech.module.sdk.types.ConnectionState

/**
 * Bluetooth-specific device adapter interface
 */
interface BluetoothDeviceAdapter : DeviceAdapter {
    
    /**
     * Service UUID for this device
     */
    val serviceUuid: String
    
    /**
     * Characteristic UUID for writing data
     */
    val writeCharacteristicUuid: String
    
    /**
     * Characteristic UUID for receiving notifications
     */
    val notifyCharacteristicUuid: String
    
    /**
     * Maximum transmission unit size
     */
    val mtuSize: Int
    
    /**
     * Called when connection state changes
     */
    fun onConnectionStateChanged(state: ConnectionState)
    
    /**
     * Called when characteristic data changes
     */
    fun onCharacteristicChanged(data: ByteArray)
    
    /**
     * Write data to device
     */
    suspend fun writeData(data: ByteArray): Result<Unit>
    
    /**
     * Enable notifications
     */
    suspend fun enableNotifications(): Result<Unit>
    
    /**
     * Set MTU size
     */
    suspend fun setMtu(size: Int): Result<Int>
}
