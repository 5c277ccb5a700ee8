/*
 * Hands a Bluetooth result to a suspended caller, resuming with true only for a non-null, complete
 * result and false otherwise.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class UpdateLongSitCallback(private val continuation: Continuation<Boolean>) : (HandlerBleDataResult?) -> Unit {
    override fun invoke(it: HandlerBleDataResult?) {
        continuation.resume(it?.isComplete == true)
    }
}
