/*
 * Returns the device state payload, or null when no state comes back.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState

suspend fun upHandSwitch(): DeviceState? {
    return BraceletAdapter.getInstance().getDeviceState()?.let { it.data as DeviceState }
}
