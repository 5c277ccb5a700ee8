/*
 * Result handler that discards every result, null included.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult

object IgnoreResult : (HandlerBleDataResult?) -> Unit {
    override fun invoke(result: HandlerBleDataResult?) {

    }
}
