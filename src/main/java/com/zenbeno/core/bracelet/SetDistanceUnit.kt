package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState

/**
 * 公制/英制转换
 */
suspend fun setDistanceUnit(type: Int) {
    // Only the unit field of the state read back is changed, and the state is written to the
    // bracelet; a null state leaves it unchanged.
    BraceletAdapter.getInstance().getDeviceState()?.apply {
        val state: DeviceState = this.data as DeviceState
        state.unit = type
        BraceletAdapter.getInstance().setDeviceState(state, IgnoreResult)
    }
}
