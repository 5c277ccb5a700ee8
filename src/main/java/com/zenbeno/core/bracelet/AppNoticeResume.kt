/*
 * Bridges a result handler to a suspended coroutine, resuming it with the AppNotice payload, or
 * with null when the result itself is null.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AppNoticeResume(
    private val continuation: Continuation<AppNotice?>
) : (HandlerBleDataResult?) -> Unit {
    override fun invoke(result: HandlerBleDataResult?) {
        if (result != null) {
            if (result.data is AppNotice) {
                continuation.resume(result.data as AppNotice)
            }
        } else {
            continuation.resume(null)
        }
    }
}
