// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/** A bracelet found by a scan, or the bound one. */
public class BLEDevice {
    public String mDeviceAddress;
    public String mDeviceName;
    public int mRssi;

    @Override
    public boolean equals(Object o) {
        return o instanceof BLEDevice && String.valueOf(mDeviceAddress).equals(((BLEDevice) o).mDeviceAddress);
    }

    @Override
    public int hashCode() {
        return String.valueOf(mDeviceAddress).hashCode();
    }

    @Override
    public String toString() {
        return "BLEDevice{" + mDeviceName + ", " + mDeviceAddress + ", rssi=" + mRssi + "}";
    }
}
