/*
 * Countdown that locks the verification button while ticking and shows the whole seconds left. On
 * finish it restores the button's label, clickability and activated state.
 */
package com.pelreren.litefamily.login.fragment

import android.os.CountDownTimer
import android.widget.Button

import com.pelreren.util.AppUtil
import com.zenbeno.core.R
import com.zenbeno.core.util.ResourcesUtil

class MyTimer(val button: Button, total: Long, interval: Long) : CountDownTimer(total, interval) {
    override fun onFinish() {
        button.text = ResourcesUtil.getString(AppUtil.context(), R.string.send_verification_code)
        button.isClickable = true
        button.isActivated = true
    }

    override fun onTick(millisUntilFinished: Long) {
        button.isClickable = false
        // Rounds to the nearest second, so 59,400 ms shows "59s" and 59,600 ms shows "60s".
        button.text = "${Math.round(millisUntilFinished / 1000.0f)}s"
    }
}
