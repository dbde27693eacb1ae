/*
 * Results a Bluetooth command can report, two of which carry an error message.
 */
package fs.stigma.driver.domain.model.bluetooth

sealed interface BluetoothResult {
    data object Loading : BluetoothResult
    data class BluetoothError(val error: String) : BluetoothResult
    data class SystemError(val error: String) : BluetoothResult
    data object Success : BluetoothResult
    data object NotEnabled : BluetoothResult
}
