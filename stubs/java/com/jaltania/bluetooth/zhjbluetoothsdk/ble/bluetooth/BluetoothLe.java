// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here;
// the bracelets in range and the Bluetooth switch come from the state file (ble/BraceletState.java).
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BraceletState;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper;

public class BluetoothLe {
    private static final BluetoothLe DEFAULT = new BluetoothLe();

    /** Linked to a bracelet. */
    public boolean connected;
    private boolean scanning;
    private OnLeScanListener scanListener;
    private OnLeConnectListener connectListener;

    public static BluetoothLe getDefault() {
        return DEFAULT;
    }

    public void init(Context context, BleCallbackWrapper callback) {
        BraceletState.setContext(context);
        BraceletState.post(() -> callback.complete(1, null));
    }

    public boolean isBluetoothOpen() {
        return BraceletState.read().bluetoothOpen;
    }

    /** Switches the phone's Bluetooth on and tells the system so. */
    public void enableBluetooth(Activity activity) {
        BraceletState.update(state -> state.bluetoothOpen = true);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    public void setOnScanListener(OnLeScanListener listener) {
        scanListener = listener;
    }

    /** Reports each bracelet of the state file once; the scan lasts until stopScan. */
    public void startScan(Context context) {
        BraceletState state = BraceletState.read();
        scanning = true;
        if (!state.bluetoothOpen) {
            BraceletState.post(() -> {
                if (scanListener != null) scanListener.onScanFailed(new ScanBleException("Bluetooth is off"));
            });
            return;
        }
        for (BraceletState.Device found : state.devices) {
            BraceletState.post(() -> {
                if (scanning && scanListener != null) {
                    scanListener.onScanResult(device(found), found.rssi, new ScanRecord());
                }
            });
        }
    }

    public void stopScan() {
        scanning = false;
    }

    public void setOnConnectListener(OnLeConnectListener listener) {
        connectListener = listener;
    }

    /** Connects when Bluetooth is on and a bracelet with this address is in the state file. */
    public void startConnect(String macAddress) {
        BraceletState state = BraceletState.read();
        boolean inRange = false;
        for (BraceletState.Device found : state.devices) {
            inRange |= found.address.equalsIgnoreCase(macAddress);
        }
        if (!state.bluetoothOpen || !inRange) {
            BraceletState.post(() -> {
                if (connectListener != null) connectListener.onDeviceConnectFail(new ConnBleException("no bracelet " + macAddress + " in range"));
            });
            return;
        }
        BraceletState.post(() -> {
            if (connectListener != null) connectListener.onDeviceConnecting();
            connected = true;
            if (connectListener != null) connectListener.onDeviceConnected();
            if (connectListener != null) connectListener.onServicesDiscovered(null);
        });
    }

    /** Drops the link; the listener set at this moment hears of it. */
    public void disconnect() {
        OnLeConnectListener listener = connectListener;
        if (connected && listener != null) {
            BraceletState.post(listener::onDeviceDisconnected);
        }
        connected = false;
    }

    public void setScanFaildCount(int count) {
    }

    public void clearDeviceCache() {
    }

    public void unBind(Context context) {
        SPHelper.saveBLEDevice(context, null);
    }

    /**
     * The phone's BluetoothDevice for a bracelet in the state file, named as the file says. A
     * device's name comes from the platform: under Robolectric (this stand-in's host) it is kept
     * by the device's shadow, which only test code links against, so it is reached by name here.
     */
    private static BluetoothDevice device(BraceletState.Device found) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(found.address);
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, found.name);
        } catch (ReflectiveOperationException notRobolectric) {
            // on a phone the platform knows the name
        }
        return device;
    }
}
