// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** Device switches. */
public class DeviceState {
    /** distance unit */
    public int unit;
    /** 0 English, 1 Simplified Chinese, 4 French, 5 Spanish, 12 Traditional Chinese */
    public int language;
    /** 0/1 master notification switch */
    public int isNotice;
    /** 0/1 raise to wake */
    public int upHander;
}
