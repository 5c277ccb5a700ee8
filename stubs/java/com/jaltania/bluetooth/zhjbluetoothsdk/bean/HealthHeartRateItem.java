// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** One heart/blood slot of a day's history; date is that day's midnight (epoch ms). */
public class HealthHeartRateItem {
    public int heartRaveValue;
    public int oxygen;
    public int fz;
    public int ss;
    public int hour;
    public int minuter;
    public long date;
}
