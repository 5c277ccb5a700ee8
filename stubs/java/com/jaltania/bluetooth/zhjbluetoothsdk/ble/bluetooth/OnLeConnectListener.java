// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.bluetooth.BluetoothGatt;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;

public abstract class OnLeConnectListener {
    public abstract void onDeviceConnecting();

    public abstract void onDeviceConnected();

    public abstract void onDeviceConnectFail(ConnBleException e);

    public abstract void onServicesDiscovered(BluetoothGatt gatt);

    public abstract void onDeviceDisconnected();
}
