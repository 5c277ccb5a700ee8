// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** Sedentary reminder. */
public class LongSit {
    public boolean isOnOff;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    /** minutes */
    public int interval;
    /** one flag per weekday */
    public boolean[] weeks = new boolean[7];
}
