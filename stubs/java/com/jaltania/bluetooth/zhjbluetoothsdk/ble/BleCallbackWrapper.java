// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/** Told the outcome of BluetoothLe.init: complete(1, null) once the SDK is ready. */
public class BleCallbackWrapper {
    public void complete(int status, Object data) {
    }

    public void setSuccess() {
    }
}
