/*
 * Passes a result's payload to the callback as a Goal, or null when the result or its data is
 * null.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Goal
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult

class StepTargetCallback(
    private val callback: (Goal?) -> Unit
) : (HandlerBleDataResult?) -> Unit {
    override fun invoke(result: HandlerBleDataResult?) {
        if (result != null) {
            val data = result.data
            if (data != null) {
                // Data of another type makes this cast throw rather than yield null.
                callback(data as Goal)
                return
            }
        }
        callback(null)
    }
}
