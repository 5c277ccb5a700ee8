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
    // Resumes with true for any result, and with false for the null of a failure
    override fun invoke(result: HandlerBleDataResult?) {
        continuation.resume(result != null)
    }
}
