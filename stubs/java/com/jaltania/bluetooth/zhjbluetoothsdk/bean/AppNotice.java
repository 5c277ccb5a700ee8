// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** Per-app notification switches. */
public class AppNotice {
    public boolean sms;
    public boolean incoming;
    public boolean qq;
    public boolean facebook;
    public boolean wechat;
}
