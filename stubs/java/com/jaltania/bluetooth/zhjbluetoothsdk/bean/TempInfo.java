// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** Latest temperature. */
public class TempInfo {
    /** hundredths of a degree Celsius */
    public int tmpHandler;
}
