/*
 * Sets the unit on UnitSettingActivity and checks the three places it is kept: the backend
 * account, the app's preferences (getAreaUnit and HealthSP.getUserUnit) and the deviceState in the
 * bracelet state file. The test seeds unit 0 on both the server and the bracelet, connects the
 * bracelet on an IO coroutine, opens the screen and clicks the imperial row. It then polls the
 * state file while idling the main looper, because the bracelet write and its main-thread
 * callbacks complete only while the looper runs.
 */
package com.pelreren.litefamily.ui.setting

import android.os.Looper
import android.view.View
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonParser
import com.htstar.cnked.RoboTestBase
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.lorvatix.cnfamily.R
import com.zenbeno.bracelet.util.HealthSP
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.SharedPreferencesUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The unit is stored on the server, in the preferences and on the bracelet. */
@RunWith(RobolectricTestRunner::class)
class UnitSettingActivityTest : RoboTestBase() {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun imperialUnitIsStoredOnTheServerAndSentToTheBracelet() {
        val server = BackendServer.start(null)
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000009", "token": "tok1", "unit": 0}]}""")
        server.reset(seed.path)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000009", isExist = "1"))
        val state = File.createTempFile("bracelet", ".json")
        System.setProperty("bracelet.state", state.path)
        state.writeText("""{"devices": [{"name": "HT-Band", "address": "AA:BB:CC:DD:EE:01"}], "deviceState": {"unit": 0, "language": 5}}""")
        // Unbinding first clears any bracelet bound by an earlier test in the same JVM before the
        // new state file is used.
        BraceletHelper.unbind(context)
        BraceletHelper.init(context) {}
        // connect runs on an IO coroutine and is not awaited; the polling loop below covers the
        // time it takes.
        CoroutineScope(Dispatchers.IO).launch {
            BraceletHelper.connect(context, BLEDevice().apply { mDeviceAddress = "AA:BB:CC:DD:EE:01"; mDeviceName = "HT-Band" })
        }
        // The ten-second deadline is taken before the activity starts, so it bounds connecting,
        // loading and the write together.
        val end = System.currentTimeMillis() + 10_000
        val braceletUnit = { JsonParser().parse(state.readText()).asJsonObject["deviceState"].asJsonObject["unit"].asInt }
        val activity = Robolectric.buildActivity(UnitSettingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The seeded unit 0 shows as metric.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_metric).visibility)

        activity.findViewById<View>(R.id.view_2).performClick()
        while (braceletUnit() != 1) {
            // On timeout, check throws IllegalStateException with the state file's content, so the
            // failure shows what the bracelet held.
            check(System.currentTimeMillis() < end) { "timed out; bracelet state: ${state.readText()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_imperial).visibility)
        assertEquals(1, SharedPreferencesUtils.getAreaUnit())
        assertEquals(1, HealthSP.getUserUnit())
        val account = JsonParser().parse(server.call("/admin/account", "kedDeviceSn", "KED1")).asJsonObject["data"].asJsonObject
        assertEquals(1, account["unit"].asInt)
    }
}
