/*
 * Result handler that prints each non-null result to standard output, ignoring null.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult

object PrintResult : (HandlerBleDataResult?) -> Unit {
    override fun invoke(result: HandlerBleDataResult?) {
        if (result != null) {
            println(result)
        }
    }
}
