/*
 * Adapts a device result handler to a LongSit callback, which runs once per result: with the
 * payload when it is a LongSit, otherwise with null.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult

class LongSitCallback(
    private val callback: (LongSit?) -> Unit
) : (HandlerBleDataResult?) -> Unit {
    override fun invoke(result: HandlerBleDataResult?) {
        if (result != null) {
            val data = result.data
            if (data != null) {
                if (data is LongSit) {
                    callback(data)
                } else {
                    callback(null)
                }
                // Skips the null fallback below, so no second call.
                return
            }
        }
        callback(null)
    }
}
