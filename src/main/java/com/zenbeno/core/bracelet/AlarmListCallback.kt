package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult

class AlarmListCallback(
    private val callback: (List<*>?) -> Unit
) : (HandlerBleDataResult?) -> Unit {
    /**
     * The payload is forwarded only when it is a List; a null result, null data or data of another
     * type calls back with null.
     */
    override fun invoke(result: HandlerBleDataResult?) {
        if (result != null) {
            val data = result.data
            if (data != null) {
                if (data is List<*>) {
                    callback(data)
                    return
                }
            }
        }
        callback(null)
    }
}
