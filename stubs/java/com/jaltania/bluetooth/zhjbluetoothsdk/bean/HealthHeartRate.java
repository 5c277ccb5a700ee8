// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** Latest live reading. */
public class HealthHeartRate {
    /** heart rate, bpm */
    public int silentHeart;
    /** SpO2, % */
    public int oxygen;
    /** systolic (high) pressure */
    public int fz;
    /** diastolic (low) pressure */
    public int ss;
}
