/*
 * Stand-in for FastBle's BleManager (com.github.Jasonchenlijian:FastBle is not served here). It
 * keeps FastBle's calls and callbacks (delivered on the main thread) but, instead of a radio, talks
 * to the one seal that StandInSeal plays: a scan finds it when it is in range, a connect to its
 * address succeeds when it answers, notify/write go to its service and characteristics, and each
 * write is answered on the notify callback with the seal's protocol reply. The Bluetooth adapter
 * (on/off, remote devices) is Android's, i.e. Robolectric's under tests.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleManager {
    private static final String TAG = "FastBle";
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private boolean enableLog;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;

    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    /** Connected devices by address, with the callback of their connect. */
    private final Map<String, BleGattCallback> connections = new HashMap<>();
    /** Notify callbacks by address, for the seal's replies. */
    private final Map<String, BleNotifyCallback> notifications = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    /**
     * The count and interval are only stored: a failed connect here is not retried, whereas
     * FastBle reconnects up to this count, waiting this interval between tries.
     */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /**
     * Only stored: nothing here times out, whereas FastBle fails a notify or write that is not
     * answered within this time.
     */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    private BluetoothAdapter adapter() {
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** BLE counts as supported when the system has a Bluetooth adapter. */
    public boolean isSupportBle() {
        // FastBle checks the system's Bluetooth LE feature instead; here any adapter counts.
        return adapter() != null;
    }

    @SuppressWarnings("MissingPermission")
    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings({"MissingPermission", "deprecation"})
    public void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) adapter.enable();
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void log(String message) {
        if (enableLog) Log.d(TAG, message);
    }

    /** Scans the air: the seal is seen once if it is in range, then the scan finishes. */
    public void scan(BleScanCallback callback) {
        synchronized (this) {
            scanCallback = callback;
            scanResults.clear();
        }
        log("scan started");
        // The whole scan runs in one main-thread task and ends at once, where FastBle scans until
        // its scan timeout; a scan started before this task runs replaces it, so this callback
        // gets no finish, where FastBle answers the second scan with onScanStarted(false).
        post(() -> {
            callback.onScanStarted(true);
            BluetoothAdapter adapter = adapter();
            if (StandInSeal.inRange && adapter != null) {
                BleDevice seal = new BleDevice(adapter.getRemoteDevice(StandInSeal.address()),
                        StandInSeal.advertisedName(), StandInSeal.scanRecord());
                synchronized (this) {
                    if (scanCallback != callback) return;
                    scanResults.add(seal);
                }
                callback.onScanning(seal);
            }
            finishScan(callback);
        });
    }

    public void cancelScan() {
        BleScanCallback callback;
        synchronized (this) {
            callback = scanCallback;
        }
        if (callback != null) post(() -> finishScan(callback));
    }

    private void finishScan(BleScanCallback callback) {
        List<BleDevice> results;
        synchronized (this) {
            if (scanCallback != callback) return;
            scanCallback = null;
            results = new ArrayList<>(scanResults);
        }
        log("scan finished: " + results.size());
        callback.onScanFinished(results);
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BluetoothAdapter adapter = adapter();
        return connect(new BleDevice(adapter.getRemoteDevice(mac.toUpperCase())), callback);
    }

    /** Connects when the device is the seal, in range and answering; the gatt given is null. */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        String address = bleDevice.getMac();
        log("connect " + address);
        post(() -> {
            callback.onStartConnect();
            if (StandInSeal.isAt(address) && StandInSeal.inRange && StandInSeal.answers) {
                synchronized (this) {
                    connections.put(address, callback);
                }
                callback.onConnectSuccess(bleDevice, null, BluetoothGatt.GATT_SUCCESS);
            } else {
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        });
        // Always null, also on success, whereas FastBle returns the gatt of the connection it
        // starts.
        return null;
    }

    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) return;
        String address = bleDevice.getMac();
        BleGattCallback callback;
        synchronized (this) {
            callback = connections.remove(address);
            notifications.remove(address);
        }
        log("disconnect " + address);
        if (callback != null) post(() -> callback.onDisConnected(true, bleDevice, null, BluetoothGatt.GATT_SUCCESS));
    }

    private synchronized boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && connections.containsKey(bleDevice.getMac());
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        post(() -> {
            if (!isConnected(bleDevice)) {
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "device not connected"));
            } else if (!StandInSeal.hasCharacteristic(uuidService, uuidNotify)) {
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
            } else {
                synchronized (this) {
                    notifications.put(bleDevice.getMac(), callback);
                }
                callback.onNotifySuccess();
            }
        });
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        post(() -> {
            if (!isConnected(bleDevice)) {
                callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "device not connected"));
            } else if (mtu > 512 || mtu < 23) {
                callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "requiredMtu should be in range 23..512"));
            } else {
                callback.onMtuChanged(mtu);
            }
        });
    }

    /** Writes to the seal; its reply, if any, comes back on the device's notify callback. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      BleWriteCallback callback) {
        post(() -> {
            if (data == null || data.length == 0) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "the data to be written is empty"));
                return;
            }
            if (!isConnected(bleDevice)) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "device not connected"));
                return;
            }
            if (!StandInSeal.hasCharacteristic(uuidService, uuidWrite)) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!"));
                return;
            }
            log("write " + data.length + " bytes");
            // Reports one packet holding all the data and ignores split, whereas FastBle with
            // split set sends data longer than its packet size in 20-byte pieces and reports each
            // one.
            callback.onWriteSuccess(1, 1, data);
            byte[] reply = StandInSeal.answer(data);
            BleNotifyCallback notify;
            synchronized (this) {
                notify = notifications.get(bleDevice.getMac());
            }
            if (reply != null && notify != null) post(() -> notify.onCharacteristicChanged(reply));
        });
    }
}
