/*
 * Treats a GATT characteristic as writable when either its write or its write-without-response
 * property bit is set.
 */
package fs.stigma.driver.data.bluetooth.connectivity

import android.bluetooth.BluetoothGattCharacteristic

private fun BluetoothGattCharacteristic.isWritable(): Boolean =
    properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0 ||
    properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0
