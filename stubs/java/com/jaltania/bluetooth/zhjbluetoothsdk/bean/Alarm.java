// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** One alarm. */
public class Alarm {
    public int alarmHour;
    public int alarmMinute;
    /** 1-based */
    public int alarmType = 1;
    /** one flag per weekday */
    public boolean[] weekRepeat = new boolean[7];
    public boolean on_off = true;
}
