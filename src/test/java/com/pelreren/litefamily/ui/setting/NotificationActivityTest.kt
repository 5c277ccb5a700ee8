package com.pelreren.litefamily.ui.setting

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import android.widget.Switch
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.htstar.cnked.RoboTestBase
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.lorvatix.cnfamily.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.service.NotifyService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** G2: listener-access prompt, then the notification switches written to the bracelet stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest : RoboTestBase() {
    private val context = RuntimeEnvironment.getApplication()
    private val state = File.createTempFile("bracelet", ".json")
    private val mac = "AA:BB:CC:DD:EE:01"

    @Before
    fun initPreferences() {
        // What the manifest's FacebookInitProvider does before the app starts on a device.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        System.setProperty("bracelet.state", state.path)
    }

    /** Binds and connects the bracelet described by the state file, as the bind screen does. */
    private fun connectBracelet(settings: String) {
        state.writeText("""{"devices": [{"name": "HT-Band", "address": "$mac"}], $settings}""")
        BraceletHelper.unbind(context)
        BraceletHelper.init(context) {}
        CoroutineScope(Dispatchers.IO).launch {
            BraceletHelper.connect(context, BLEDevice().apply { mDeviceAddress = mac; mDeviceName = "HT-Band" })
        }
        waitFor { BraceletHelper.isConnected() }
    }

    private fun bracelet(): JsonObject = JsonParser().parse(state.readText()).asJsonObject

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; bracelet state: ${state.readText()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun <T : Activity> open(activity: Class<T>): T = Robolectric.buildActivity(activity).setup().get()

    @Test
    fun notificationSwitchesNeedListenerAccessThenWriteTheBracelet() {
        connectBracelet(""""notice": {"sms": true}, "deviceState": {"isNotice": 0}""")
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG)

        // Without notification-listener access the screen asks to open the system settings.
        val asking = open(NotificationActivity::class.java)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(asking).nextStartedActivity.action)

        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            ComponentName(context, NotifyService::class.java).flattenToString())
        val activity = open(NotificationActivity::class.java)
        val sms = activity.findViewById<Switch>(R.id.msgNoticeSwitch)
        waitFor { sms.isChecked }
        activity.findViewById<Switch>(R.id.wechatNoticeSwitch).performClick()
        activity.findViewById<Switch>(R.id.notificationSwitch).performClick()

        waitFor { bracelet()["notice"].asJsonObject["wechat"]?.asBoolean == true && bracelet()["deviceState"].asJsonObject["isNotice"].asInt == 1 }
        assertTrue(bracelet()["notice"].asJsonObject["sms"].asBoolean)
    }
}
