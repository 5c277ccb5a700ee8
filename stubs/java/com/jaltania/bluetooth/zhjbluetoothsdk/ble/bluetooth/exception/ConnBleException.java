// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception;

public class ConnBleException extends Exception {
    public ConnBleException(String message) {
        super(message);
    }
}
