/*
 * Walks the bracelet binding screen from Bluetooth off to a bound, connected bracelet. The backend
 * is reset to one account, a bracelet state file lists Bluetooth as off with two nearby devices,
 * and any existing binding is cleared before the screen starts. The test accepts the Bluetooth
 * prompt and expects the scan list to keep only the HT-Band. It then turns the adapter off and on
 * while the list is shown and taps the entry. Finally it checks the bound address on the server
 * and that the health page starts.
 */
package com.pelreren.litefamily.ui.braceletbinding

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonParser
import com.htstar.cnked.RoboTestBase
import com.lorvatix.cnfamily.R
import com.zenbeno.bracelet.HealthPageActivity
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Binding a bracelet found by the scan, with Bluetooth off at first. */
@RunWith(RobolectricTestRunner::class)
class BraceletBindingActivityTest : RoboTestBase() {
    private val context = RuntimeEnvironment.getApplication()
    private val mac = "AA:BB:CC:DD:EE:01"

    /**
     * A wait of this class's own: it polls every 10 ms, idling the main looper between tries, and
     * after 10 seconds throws IllegalStateException with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun braceletFromTheScanIsBoundAfterTurningBluetoothOn() {
        val server = BackendServer.start(null)
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000009", "token": "tok1"}]}""")
        // The server is started without a seed, then reset from one, which gives an account with a
        // phone and a token but no bracelets.
        server.reset(seed.path)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000009", isExist = "1"))
        val state = File.createTempFile("bracelet", ".json")
        // The property points at the state file before init runs, and the file is filled before
        // any scan.
        System.setProperty("bracelet.state", state.path)
        state.writeText("""{"bluetoothOpen": false, "devices": [{"name": "Mi Band", "address": "AA:BB:CC:DD:EE:09"}, {"name": "HT-Band", "address": "$mac"}]}""")
        // Unbinding first keeps a bracelet bound earlier from satisfying the final isBind check.
        BraceletHelper.unbind(context)
        BraceletHelper.init(context) {}
        AppConstantUtil.FIRSTBINDER = true

        val activity = Robolectric.buildActivity(BraceletBindingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.view_1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = shadowOf(context).latestPopupWindow.contentView
        assertEquals(activity.getString(com.zenbeno.core.R.string.bluetooth_hint), prompt.findViewById<TextView>(com.zenbeno.core.R.id.message).text)
        prompt.findViewById<View>(com.zenbeno.core.R.id.btnOK).performClick()

        // Bluetooth on: the scan page lists only the "HT" bracelet.
        waitFor { activity.findViewById<RecyclerView>(R.id.braceletList)?.adapter?.itemCount == 1 }
        val list = activity.findViewById<RecyclerView>(R.id.braceletList)
        // The adapter count is checked first and the laid-out child second, since getChildAt needs
        // the row bound.
        waitFor { list.childCount == 1 }
        assertEquals(mac, list.getChildAt(0).findViewById<TextView>(R.id.subTitleTv).text)
        // Bluetooth off and on again while the scan page is shown.
        for (adapterState in listOf(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON)) {
            // Both broadcasts arrive while the list is up; the tap that follows shows the row
            // still works after the adapter went off and came back.
            context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, adapterState))
            shadowOf(Looper.getMainLooper()).idle()
        }
        list.getChildAt(0).performClick()

        // The screen finishing marks the binding as done. The bracelet must then be bound and
        // connected locally, the server account must list its MAC first, and the health page must
        // be the next activity started.
        waitFor { activity.isFinishing }
        assertTrue(BraceletHelper.isBind(context) && BraceletHelper.isConnected())
        val account = JsonParser().parse(server.call("/admin/account", "kedDeviceSn", "KED1")).asJsonObject["data"].asJsonObject
        assertEquals(mac, account["bracelets"].asJsonArray[0].asString)
        assertEquals(HealthPageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
