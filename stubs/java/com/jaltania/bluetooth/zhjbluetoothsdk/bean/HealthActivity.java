// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** One sport session; date is its start (epoch ms). */
public class HealthActivity {
    public int type;
    public int distance;
    public int calories;
    public int durations;
    public long date;
}
