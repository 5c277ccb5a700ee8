// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** Step goal (the app uses no member of it). */
public class Goal {
}
