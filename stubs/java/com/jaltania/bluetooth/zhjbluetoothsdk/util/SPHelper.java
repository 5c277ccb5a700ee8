// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here; see ble/BraceletState.java.
package com.jaltania.bluetooth.zhjbluetoothsdk.util;

import android.content.Context;
import com.google.gson.Gson;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice;

/** Keeps the bound bracelet in the phone's preferences. */
public class SPHelper {
    private static final String PREFERENCES = "zhj_bluetooth_sdk";
    private static final String BOUND_DEVICE = "bound_device";

    public static BLEDevice getBindBLEDevice(Context context) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(BOUND_DEVICE, null);
        return json == null ? null : new Gson().fromJson(json, BLEDevice.class);
    }

    /** A null device forgets the bound one. */
    public static void saveBLEDevice(Context context, BLEDevice device) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(BOUND_DEVICE, device == null ? null : new Gson().toJson(device)).apply();
    }
}
