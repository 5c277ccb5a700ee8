/*
 * Shows the settings screen: a header with the bound bracelet's name, address, connection and
 * battery state, the user's name and photo, and a list of entries that open other screens.
 * initView registers for events, builds the list and installs the click and Bluetooth listeners.
 * The header is rebuilt by updateHead, which runs on resume, on Bluetooth change callbacks, after
 * a successful unbind and after a successful connect. onStop cancels any pending battery read, and
 * onDestroy removes the event and Bluetooth registrations that initView made.
 */
package com.pelreren.litefamily.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.pelreren.litefamily.ui.activity.function.AboutUsActivity
import com.pelreren.litefamily.ui.activity.function.QrcodeActivity
import com.pelreren.litefamily.ui.activity.function.SettingInfoActivity
import com.pelreren.litefamily.ui.activity.web.HelpWebViewActivity
import com.pelreren.litefamily.ui.adapter.SettingAdapter
import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.pelreren.litefamily.ui.braceletbinding.BraceletBindingActivity
import com.pelreren.litefamily.ui.setting.LangSelectedActivity
import com.pelreren.litefamily.ui.setting.LongSitActivity
import com.pelreren.litefamily.ui.setting.NotificationActivity
import com.pelreren.litefamily.ui.setting.StepTargetActivity
import com.pelreren.litefamily.ui.setting.SwitchSettingActivity
import com.pelreren.litefamily.ui.setting.UnitSettingActivity
import com.pelreren.litefamily.ui.setting.alarm.AlarmListActivity
import com.pelreren.litefamily.login.LoginActivity
import com.facebook.login.LoginManager
import com.zenbeno.core.R
import com.zenbeno.core.bean.EventInfo
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.http.HttpRequest
import com.zenbeno.core.service.GPSService
import com.zenbeno.core.util.ActivityFinishManager
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.AppSP
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.util.ShowDialogUtil
import com.zenbeno.core.util.ToastUtil
import com.zenbeno.core.util.Utils

import io.rong.eventbus.EventBus
import io.rong.imlib.RongIMClient

import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SettingActivity : NewBaseActivity() {

    override fun setContentViewId(): Int {
        return com.htstar.cnked.R.layout.activity_setting
    }

    /**
     * Registration happens here, once per creation, and is paired with the unregister and
     * removeListener calls in onDestroy.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        setTitle(getString(R.string.setting_title))
        initData()
        initListener()
    }

    @SuppressLint("SetTextI18n")
    fun updateHead() {
        if (BraceletHelper.isBind(this)) {
            bindGroup.visibility = View.VISIBLE
            if (BraceletHelper.isBluetoothOpen() &&
                BraceletHelper.isConnected()
            ) {
                // Each call replaces getPowerJob, so onStop can cancel only the most recent
                // battery read.
                getPowerJob = CoroutineScope(Dispatchers.Main).launch {
                    val battery = BraceletHelper.getPower()
                    // A value of -1 shows the charging text instead of a percentage. For example,
                    // 45 shows "45%" and the icon for 40.
                    batteryValue.text = if (battery != -1) "$battery%" else getString(R.string.charging_power)
                    batteryState.setImageResource(getDrawableByBattery(battery))
                }
                connectState.setImageResource(R.drawable.icon_ble_connected)
            } else {
                connectState.setImageResource(R.drawable.icon_ble_not_connected)
            }
            // The name and address come back through a callback, and the address is saved to AppSP
            // at the same time.
            BraceletHelper.getBindBLEDevice(this) { mDeviceName: String, mDeviceAddress: String ->
                bleName.text = mDeviceName
                bleMacAddress.text = mDeviceAddress
                AppSP.setDeviceMac(mDeviceAddress)
            }
            bindBtn.text = getString(R.string.unbind_title)
        } else {
            bindGroup.visibility = View.GONE
            bindBtn.text = getString(R.string.bind_title)
            AppSP.setDeviceMac("")
        }
    }

    private val bleListener = object : BraceletHelper.BleChangedCallback() {
        override fun onBleChanged() {
            stopLoading()
            updateHead()
        }

        // Loading is shown only while no connection exists; onBleChanged then stops it and
        // refreshes the header.
        override fun onBleChanging() {
            // Loading is shown only while no connection exists; onBleChanged then stops it and
            // refreshes the header.
            if (!BraceletHelper.isConnected()) startLoading()
        }
    }

    private fun initListener() {
        BraceletHelper.addListener(bleListener)
        // When a bracelet is bound, the button unbinds it through the server first. Otherwise it
        // opens the binding screen.
        bindBtn.setOnClickListener {
            //bind and unbind operation
            if (BraceletHelper.isBind(this@SettingActivity)) {
                startLoading()
                // The same mac is sent to the server and, after success, used as the preference
                // key that is removed.
                val macAddress = Utils.getDeviceMac()
                HttpRequest.post(HttpParams.unbindDevice(macAddress)) { code, result ->
                    stopLoading()
                    // A nonzero code is treated as failure. The server text is shown and the local
                    // binding is kept.
                    if (code != 0) {
                        ToastUtil.show(this@SettingActivity, result)
                    } else {
                        // The local unbind and the clearing of stored keys happen only after the
                        // server confirms, so the two sides stay in step.
                        BraceletHelper.unbind(this@SettingActivity)
                        SharedPreferencesUtils.remove(macAddress)
                        SharedPreferencesUtils.remove("key_service_upload_time")
                        ToastUtil.show(this@SettingActivity, getString(R.string.unbind_successful))
                        updateHead()
                    }
                }
            } else {
                startActivity(Intent(this@SettingActivity, BraceletBindingActivity::class.java))
            }
        }

        connectState.setOnClickListener {
            // Loading wraps the connect call, and the header is refreshed only when connect
            // returns true.
            CoroutineScope(Dispatchers.Main).launch {
                startLoading()
                val connected = BraceletHelper.connect(this@SettingActivity)
                stopLoading()
                if (connected) updateHead()
            }
        }

        headIconIv.setOnClickListener {
            startActivity(Intent(this, SettingInfoActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        updateHead()
    }

    private fun initData() {
        // The adapter hands back the tapped title, and onItemClick matches it against the same
        // string array. The array order therefore decides which screen each row opens.
        settingLv.adapter = SettingAdapter(resources.getStringArray(com.htstar.cnked.R.array.setting_items).asList()) {
            onItemClick(it)
        }
        settingLv.layoutManager = LinearLayoutManager(this)
        showPhotoImage()
    }

    /**
     * event bus
     */
    fun onEventMainThread(event: EventInfo) {
        if (event.eventCode == 1) {
            showPhotoImage()
        }
    }

    private fun showPhotoImage() {
        usernameTv.text = SharedPreferencesUtils.getName()
        // The default head image is used both while loading and when the load fails.
        Glide.with(this).load(Utils.getPhotoUrl())
                .placeholder(R.drawable.ic_main_default_head)
                .dontAnimate()
                .error(R.drawable.ic_main_default_head)
                .into(headIconIv)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        BraceletHelper.removeListener()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here keeps a late battery result from updating views after the screen has
        // stopped.
        getPowerJob?.cancel()
    }

    private var getPowerJob: Job? = null

    /**
     * click event
     */
    private fun onItemClick(title: String) {
        val list = resources.getStringArray(com.htstar.cnked.R.array.setting_items)
        when (title) {
            list[0] -> {  //step target
                if (showUnbindDevice()) return
                startActivity(Intent(this, StepTargetActivity::class.java))
            }

            list[1] -> {  //Notification
                startActivity(Intent(this, NotificationActivity::class.java))
            }

            list[2] -> {  //Alarm
                if (showUnbindDevice()) return
                startActivity(Intent(this, AlarmListActivity::class.java))
            }

            list[3] -> {  //Sedentary
                if (showUnbindDevice()) return
                startActivity(Intent(this, LongSitActivity::class.java))
            }

            list[4] -> {  //Switch settings
                if (showUnbindDevice()) return
                startActivity(Intent(this, SwitchSettingActivity::class.java))
            }
            list[5] -> {  //Language switch
                if (showUnbindDevice()) return
                startActivity(Intent(this, LangSelectedActivity::class.java))
            }
            list[6] -> {  //Unit setting
                startActivity(Intent(this, UnitSettingActivity::class.java))
            }
            list[7] -> {  //qrcode
                startActivity(Intent(this, QrcodeActivity::class.java))
            }
            list[8] -> {  //Looking for a bracelet
                if (showUnbindDevice()) return
                BraceletHelper.findBracelet()
            }
            list[9] -> {  //User manual
                val intent = Intent(this, HelpWebViewActivity::class.java)
                // AppConstantUtil.TYPE_HTML is a shared static value, set before the launch so it
                // is already in place when the help screen starts.
                AppConstantUtil.TYPE_HTML = 0
                startActivity(intent)
            }

            list[10] -> { //About
                startActivity(Intent(this, AboutUsActivity::class.java))
            }
            list[11] -> {
                //log out
                val dialogUtil = ShowDialogUtil()
                // Confirming posts a logout request, and cancelling only closes the dialog.
                dialogUtil.showDialogCheckApp(this, null, getString(R.string.login_out_message), R.string.comfire,
                        View.OnClickListener {
                            dialogUtil.dismiss()
                            startLoading()
                            // The user name is read for the request body before
                            // SharedPreferencesUtils.clear runs in the success branch, which makes
                            // this order required.
                            HttpRequest.post(HttpParams.getLogoutBody(SharedPreferencesUtils.getUserName())) { code, result ->
                                stopLoading()
                                if (code != 0) {
                                    ToastUtil.show(this@SettingActivity, result)
                                } else {
                                    // On success, the GPS service is stopped, preferences are
                                    // cleared, and the user is signed out of RongIM and the
                                    // Facebook login before the activities are finished.
                                    stopService(Intent(this@SettingActivity, GPSService::class.java))
                                    val loginIntent = Intent(this@SettingActivity, LoginActivity::class.java)
                                    SharedPreferencesUtils.clear()
                                    RongIMClient.getInstance().logout()
                                    LoginManager.getInstance().logOut()

                                    // CLEAR_TASK together with NEW_TASK makes the login screen the
                                    // root of a fresh task, so back cannot return to settings.
                                    loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    ActivityFinishManager.getAppManager().finishAllActivity()
                                    startActivity(loginIntent)
                                }
                            }
                        },
                        com.htstar.cnked.R.string.cancel,
                        View.OnClickListener {
                            dialogUtil.dismiss()
                        }, 1)
            }
        }
    }

    /**
     * Returns false only when a bracelet is bound, connected and Bluetooth is on. Otherwise it
     * shows the hint and returns true so the caller stops.
     */
    private fun showUnbindDevice(): Boolean {
        if (BraceletHelper.isBind(this) && BraceletHelper.isConnected() && BraceletHelper.isBluetoothOpen()) return false
        ToastUtil.show(this, R.string.not_connect_hint)
        return true
    }

    /**
     * Maps a percentage to an icon in bands. For example, 90 gives the 80 icon and 91 gives the
     * 100 icon. Negative values such as the charging value -1 fall to the else branch and show the
     * 60 icon.
     */
    private fun getDrawableByBattery(battery: Int) = when (battery) {
        in 0..9 -> R.drawable.icon_battery_0
        in 10..29 -> R.drawable.icon_battery_20
        in 30..49 -> R.drawable.icon_battery_40
        in 50..69 -> R.drawable.icon_battery_60
        in 70..90 -> R.drawable.icon_battery_80
        in 91..Int.MAX_VALUE -> R.drawable.icon_battery_100
        else -> R.drawable.icon_battery_60
    }
}
