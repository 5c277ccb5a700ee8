// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;

/** Answer to one BleSdkWrapper command; called on the main thread. */
public abstract class OnLeWriteCharacteristicListener {
    public abstract void onSuccess(HandlerBleDataResult data);

    public abstract void onFailed(WriteBleException e);
}
