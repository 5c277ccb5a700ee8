/*
 * Returns the heart-open flag only when a complete, final Boolean result arrives; any other result
 * or none yields false.
 */
package com.zenbeno.core.bracelet

suspend fun heartOpen(): Boolean {
    var result = false
    BraceletAdapter.getInstance().getHeartOpen()?.let {
        result =
            if (!it.hasNext && it.isComplete && it.data is Boolean) {
                println("心率自检测开关:${it.data}")
                it.data as Boolean
            } else {
                false
            }
    }
    return result
}
