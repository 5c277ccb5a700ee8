/*
 * Lets the user view and change which phone notifications the bracelet reports, but only once the
 * app holds notification listener access. initView starts a permission request whose callback
 * either loads the settings at once, sends the user to the system listener settings through a
 * dialog, or closes the screen. When the user comes back from that dialog's settings trip,
 * onRestart does the loading instead. Loading reads a DeviceState and an AppNotice through
 * BraceletHelper, copies their flags into the switches, and only then attaches the change
 * listeners. Each toggle writes into the kept object and sends that same object back.
 */
package com.pelreren.litefamily.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Switch
import androidx.core.app.NotificationManagerCompat
import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.zenbeno.core.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.ShowDialogUtil
import com.zenbeno.core.util.ToastUtil
import com.zenberix.RequestPermission
import com.zenberix.RequestPermissionCallback
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationActivity : NewBaseActivity() {
    /**
     * Holds the object read in initNoticeSetting; it stays null when that read returns nothing,
     * and the master notification switch then has no effect.
     */
    private var deviceState: DeviceState? = null
    /**
     * One shared object that every per-app switch changes and that updateAppNotice receives whole,
     * so each save carries all five flags together.
     */
    private var appNotice: AppNotice? = null
    // Set while the listener settings opened from the dialog are showing; see onRestart.
    private var askedForAccess = false
    /**
     * Created with the activity; its callback picks between loading the settings, asking for
     * listener access, or finishing when the permission is refused.
     */
    private val request: RequestPermission = RequestPermission.create(this, object : RequestPermissionCallback{
        override fun onPermissionSuccess(success: Boolean) {
            if(success){
                if(!isNotificationListenerEnabled(this@NotificationActivity)){
                    val dialog = ShowDialogUtil()
                    // Cancel finishes the activity instead of leaving switches that would only
                    // send the user back to the listener settings.
                    dialog.showDialogCheckApp(
                        this@NotificationActivity,
                        getString(R.string.notify_dialog_title),
                        getString(R.string.notify_dialog_content),
                        R.string.to_open,
                        { _ ->
                            askedForAccess = true
                            openNotificationListenSettings()
                            // The dialog closes but the screen stays open; switches load when the
                            // user comes back with access granted (onRestart).
                            dialog.dismiss()
                        },
                        com.htstar.cnked.R.string.cancel,
                        { _ ->
                            finish()
                        },
                        1
                    )
                }else{
                    // Access is already present, so the settings load straight away without any
                    // dialog.
                    initNoticeSetting()
                }
            }else{
                finish()
            }
        }
    })

    override fun initView() {
        // Takes index 1 of the shared settings item list as this screen's title, so the array
        // needs at least two entries.
        val arr = resources.getStringArray(com.htstar.cnked.R.array.setting_items)
        setTitle(arr[1])
        // Nothing loads until this request answers through the callback above.
        request.checkNotificationActivityPermissions()
    }

    override fun onRestart() {
        super.onRestart()
        // Loads only after the dialog's settings trip and only with access granted; returning
        // without access leaves the flag set, so a later return with access still loads.
        if (askedForAccess && isNotificationListenerEnabled(this)) {
            askedForAccess = false
            initNoticeSetting()
        }
    }

    /**
     * 初始化设置详情
     * */
    private fun initNoticeSetting(){
        // Uses the main dispatcher, so the switch updates between the BraceletHelper calls run on
        // the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            startLoading()
            // A null result leaves deviceState null and the switch at its layout default; isNotice
            // 1 means checked, and any other value means unchecked.
            BraceletHelper.getUpHandSwitch()?.let {
                deviceState = it
                findViewById<Switch>(com.lorvatix.cnfamily.R.id.notificationSwitch).isChecked = it.isNotice == 1
            }

            BraceletHelper.getAppNotice()?.let {
                appNotice = it
                findViewById<Switch>(com.lorvatix.cnfamily.R.id.msgNoticeSwitch).isChecked = it.sms
                findViewById<Switch>(com.lorvatix.cnfamily.R.id.callNoticeSwitch).isChecked = it.incoming
                findViewById<Switch>(com.lorvatix.cnfamily.R.id.qqNoticeSwitch).isChecked = it.qq
                findViewById<Switch>(com.lorvatix.cnfamily.R.id.facebookNoticeSwitch).isChecked = it.facebook
                findViewById<Switch>(com.lorvatix.cnfamily.R.id.wechatNoticeSwitch).isChecked = it.wechat
            }?: ToastUtil.show(this@NotificationActivity, getString(R.string.no_information))
            // Listeners are attached only after the switches are set, so the initial values above
            // do not trigger any saves.
            initSwitchChangedListener()
            stopLoading()
        }
    }

    /**
     * 初始化开关监听
     * */
    private fun initSwitchChangedListener(){
        findViewById<Switch>(com.lorvatix.cnfamily.R.id.notificationSwitch).setOnCheckedChangeListener { _, isChecked ->
            deviceState?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    startLoading()
                    // The kept DeviceState is changed before the update call; a false result shows
                    // no toast, and the object keeps the new value.
                    it.isNotice = if(isChecked) 1 else 0
                    val flag = BraceletHelper.updateDeviceState(it)
                    stopLoading()
                    if(flag) {
                        ToastUtil.show(this@NotificationActivity, getString(R.string.notifi_update_succeed))
                    }
                }
            }
        }
        findViewById<Switch>(com.lorvatix.cnfamily.R.id.msgNoticeSwitch).setOnCheckedChangeListener { _, isChecked ->
            if(!checkNotificationPermission(findViewById(com.lorvatix.cnfamily.R.id.msgNoticeSwitch))) return@setOnCheckedChangeListener
            // When no AppNotice was loaded, the toggle passes the access check but nothing is
            // saved.
            appNotice?.let {
                it.sms = isChecked
                updateNoticeSetting()
            }
        }
        findViewById<Switch>(com.lorvatix.cnfamily.R.id.callNoticeSwitch).setOnCheckedChangeListener { _, isChecked ->
            if(!checkNotificationPermission(findViewById(com.lorvatix.cnfamily.R.id.callNoticeSwitch))) return@setOnCheckedChangeListener
            appNotice?.let {
                it.incoming = isChecked
                updateNoticeSetting()
            }
        }
        findViewById<Switch>(com.lorvatix.cnfamily.R.id.qqNoticeSwitch).setOnCheckedChangeListener { _, isChecked ->
            if(!checkNotificationPermission(findViewById(com.lorvatix.cnfamily.R.id.qqNoticeSwitch))) return@setOnCheckedChangeListener
            appNotice?.let {
                it.qq = isChecked
                updateNoticeSetting()
            }
        }
        findViewById<Switch>(com.lorvatix.cnfamily.R.id.facebookNoticeSwitch).setOnCheckedChangeListener { _, isChecked ->
            if(!checkNotificationPermission(findViewById(com.lorvatix.cnfamily.R.id.facebookNoticeSwitch))) return@setOnCheckedChangeListener
            appNotice?.let {
                it.facebook = isChecked
                updateNoticeSetting()
            }
        }
        findViewById<Switch>(com.lorvatix.cnfamily.R.id.wechatNoticeSwitch).setOnCheckedChangeListener { _, isChecked ->
            if(!checkNotificationPermission(findViewById(com.lorvatix.cnfamily.R.id.wechatNoticeSwitch))) return@setOnCheckedChangeListener
            appNotice?.let {
                it.wechat = isChecked
                updateNoticeSetting()
            }
        }
    }

    /**
     * 检查是否开启消息通知权限
     * */
    private fun checkNotificationPermission(sw: Switch): Boolean{
        if(isNotificationListenerEnabled(this)) return true
        // Reverts the switch because nothing was saved without notification listener access. The
        // revert calls this listener again, and that call opens the settings, once.
        if (sw.isChecked) sw.isChecked = false else openNotificationListenSettings()
        return false
    }

    /**
     * Checks whether the app's package appears among the packages the system lists as enabled
     * notification listeners.
     */
    fun isNotificationListenerEnabled(context: Context): Boolean {
        val packageNames = NotificationManagerCompat.getEnabledListenerPackages(this)
        return packageNames.contains(context.packageName)
    }

    fun openNotificationListenSettings() {
        // A failed launch, such as no activity handling the action, is caught and only printed,
        // and the user stays on this screen.
        try {
            val intent: Intent = if (Build.VERSION.SDK_INT < 22) {
                Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            } else {
                Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存应用通知
     * */
    private fun updateNoticeSetting(){
        // Sends the whole shared AppNotice, so one save persists every per-app flag; nothing is
        // sent when no AppNotice was loaded.
        appNotice?.let {
            CoroutineScope(Dispatchers.Main).launch{
                startLoading()
                val flag = BraceletHelper.updateAppNotice(it)
                stopLoading()
                // Unlike the master switch, both success and failure are reported with a toast.
                if(flag){
                    ToastUtil.show(this@NotificationActivity,getString(R.string.setting_succeed))
                }else{
                    ToastUtil.show(this@NotificationActivity,getString(R.string.setting_error))
                }
            }
        }
    }

    override fun setContentViewId(): Int {
        // This layout has to provide all six switch ids that this class looks up with
        // findViewById.
        return com.htstar.cnked.R.layout.activity_notification
    }
}
