package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * A Continuation may be resumed only once, so a second invoke on this instance throws
 * IllegalStateException.
 */
class ResumeWithTrue(
    private val continuation: Continuation<Boolean>
) : (HandlerBleDataResult?) -> Unit {
    // Resumes with true whatever the result is
    override fun invoke(result: HandlerBleDataResult?) {
        continuation.resume(true)
    }
}
