/*
 * The command values that the Bluetooth layer works with: open, wake up and none.
 */
package fs.stigma.driver.data.bluetooth.utils

enum class BluetoothCommand {
    OPEN,
    WAKE_UP,
    NONE;
}
