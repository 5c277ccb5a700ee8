/*
 * Wraps a Boolean callback, passing each success flag through unchanged.
 */
package com.zenbeno.core.bracelet

class InitCallback(
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        callback(success)
    }
}
