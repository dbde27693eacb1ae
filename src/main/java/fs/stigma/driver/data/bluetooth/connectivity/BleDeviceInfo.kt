/*
 * Immutable snapshot of a device's battery level, serial number, IMEI and firmware version.
 */
package fs.stigma.driver.data.bluetooth.connectivity

data class BleDeviceInfo(
    val battery: Int,
    val serialNumber: String,
    val imei: String,
    val firmwareVersion: String
) {
    companion object {
        /**
         * Placeholder with zero battery and empty strings.
         */
        fun new() = BleDeviceInfo(
            battery = 0,
            serialNumber = "",
            imei = "",
            firmwareVersion = ""
        )
    }
}
