/*
 * Reads the device state and returns its unit, or 0 when no state comes back.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState

suspend fun distanceUnit(): Int {
    var unit = 0
    BraceletAdapter.getInstance().getDeviceState()?.let {
        val state = it.data as DeviceState
        println("长度单位:${state.unit}")
        unit = state.unit
    }
    return unit
}
