/*
 * Stand-in for FastBle's BleDevice (com.github.Jasonchenlijian:FastBle is not served here): a
 * Bluetooth device as seen by a scan, with its advertised name and raw scan record.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private final String name;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device) {
        this(device, null, null);
    }

    public BleDevice(BluetoothDevice device, String name, byte[] scanRecord) {
        this.device = device;
        this.name = name;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The advertised name, or the system's name of the device when none was advertised. */
    @SuppressWarnings("MissingPermission")
    public String getName() {
        return name != null ? name : device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public String getKey() {
        return getName() + getMac();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
