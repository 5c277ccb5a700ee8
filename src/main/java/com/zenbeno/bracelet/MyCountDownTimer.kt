/*
 * Counts down in one-second ticks, passing the remaining milliseconds to the callback and then 0
 * at the end, and flags whether ticking is underway.
 */
package com.zenbeno.bracelet

import android.os.CountDownTimer

class MyCountDownTimer(millisInFuture: Long, val tick: (millisUntilFinished: Long) -> Unit) :
    CountDownTimer(millisInFuture, 1000) {
    var running = false
    override fun onTick(millisUntilFinished: Long) {
        running = true
        tick(millisUntilFinished)
    }

    override fun onFinish() {
        running = false
        tick(0)
    }

}
