/*
 * Toggles two bracelet settings: raising the hand to light the screen, and heart-rate monitoring.
 * initView reads both values inside a main-thread coroutine. It fills the switches and attaches
 * listeners only when a DeviceState is returned, so a null read leaves both switches inert. Each
 * toggle launches its own coroutine, wraps the bracelet update in loading calls and shows a
 * success or error toast.
 */
package com.pelreren.litefamily.ui.setting

import android.widget.Switch

import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.htstar.cnked.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.ToastUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SwitchSettingActivity : NewBaseActivity() {
    /**
     * Set only when the read returns a state, and initListener runs only after that assignment, so
     * the listeners never reach it uninitialized. The screen-light listener changes this object
     * and sends it back whole.
     */
    private lateinit var deviceState: DeviceState

    override fun initView() {
        startLoading()
        val array = resources.getStringArray(R.array.setting_items)
        // Entry 4 of setting_items titles this screen.
        val title = array[4]
        setTitle(title)
        CoroutineScope(Dispatchers.Main).launch {
            val heartOpen = BraceletHelper.getHeartOpen()
            val stateSwitch = BraceletHelper.getUpHandSwitch()
            stateSwitch?.let {
                deviceState = it
                findViewById<Switch>(com.lorvatix.cnfamily.R.id.lightScreenSw).isChecked = it.upHander == 1
                // heartOpen is applied only inside this block, so a null device state leaves the
                // heart-rate switch unset even though its value was read.
                findViewById<Switch>(com.lorvatix.cnfamily.R.id.heartRateSw).isChecked = heartOpen
                // Listeners are attached after isChecked is set, so filling in the initial values
                // does not send updates to the bracelet.
                initListener()
            }
            // stopLoading runs whether or not a device state came back.
            stopLoading()
        }
    }

    private fun initListener() {
        findViewById<Switch>(com.lorvatix.cnfamily.R.id.lightScreenSw).setOnCheckedChangeListener { buttonView, isChecked ->
            CoroutineScope(Dispatchers.Main).launch {
                // upHander stores on as 1 and off as 0, matching the check in initView.
                deviceState.upHander = if (isChecked) 1 else 0
                startLoading()
                val result = BraceletHelper.updateDeviceState(deviceState)
                stopLoading()
                if (result) {
                    ToastUtil.show(this@SwitchSettingActivity, getString(com.zenbeno.core.R.string.update_succeed))
                } else {
                    ToastUtil.show(this@SwitchSettingActivity, getString(com.zenbeno.core.R.string.update_error))
                }
            }
        }
        findViewById<Switch>(com.lorvatix.cnfamily.R.id.heartRateSw).setOnCheckedChangeListener { buttonView, isChecked ->
            CoroutineScope(Dispatchers.Main).launch {
                startLoading()
                // Heart-rate monitoring is sent as a single boolean and does not use deviceState.
                val result = BraceletHelper.updateHeartOpen(isChecked)
                stopLoading()
                if (result) {
                    ToastUtil.show(this@SwitchSettingActivity, getString(com.zenbeno.core.R.string.update_succeed))
                } else {
                    ToastUtil.show(this@SwitchSettingActivity, getString(com.zenbeno.core.R.string.update_error))
                }
            }
        }
    }

    override fun setContentViewId(): Int = R.layout.activity_switch_settings
}
