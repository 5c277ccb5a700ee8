/*
 * Tests the settings screen against a simulated bracelet, whose state file lists one device and
 * its battery level. A BackendServer is started as each test instance is built, and @Before
 * reloads it from a seed that binds the bracelet to the account. @Before also signs in, then
 * unbinds and re-initialises BraceletHelper, so each test opens with no bracelet bound locally.
 * Items of the settings RecyclerView are clicked by adapter position. The tests check the toast,
 * the screens started, the bracelet's find counter and the server's bracelet list.
 */
package com.pelreren.litefamily.ui.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonParser
import com.htstar.cnked.BraceletTestBase
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe
import com.lorvatix.cnfamily.R
import com.pelreren.litefamily.ui.braceletbinding.BraceletBindingActivity
import com.pelreren.litefamily.ui.setting.NotificationActivity
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.SharedPreferencesUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Settings hub, bracelet header and reconnect, finding the bracelet, unbinding it. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest : BraceletTestBase() {
    private val server = BackendServer.start(null)

    @Before
    fun signIn() {
        val seed = File.createTempFile("seed", ".json")
        // The server lists the simulated bracelet's mac address as bound to this account.
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000009", "token": "tok1", "bracelets": ["$mac"]}]}""")
        server.reset(seed.path)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000009", isExist = "1"))
        // The simulated bracelet: one named device at mac with power 85, which the header later
        // shows as "85%".
        state.writeText("""{"devices": [{"name": "HT-Band", "address": "$mac"}], "power": 85}""")
        // Clears any binding left in BraceletHelper, so the bound-bracelet header starts hidden.
        // The init callback does nothing.
        BraceletHelper.unbind(context)
        BraceletHelper.init(context) {}
    }

    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun clickItem(activity: SettingActivity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.settingLv)
        list.scrollToPosition(position)
        // The view holder exists only after the scroll has been laid out, so the wait polls for it
        // before the click.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun braceletItemsNeedAConnectedBracelet() {
        val activity = open()
        // With nothing bound locally, the bracelet header group is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bindGroup).visibility)

        // Positions 2 and 8 both need a connected bracelet. Only the latest toast is checked, no
        // activity may be started, and the find counter must stay absent or zero.
        clickItem(activity, 2)
        clickItem(activity, 8)
        assertEquals(activity.getString(com.zenbeno.core.R.string.not_connect_hint), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(bracelet().has("findCount") && bracelet()["findCount"].asInt > 0)

        // Position 1 opens the notification screen even without a bracelet.
        clickItem(activity, 1)
        assertEquals(NotificationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // With nothing bound, the bind button opens the binding screen.
        activity.findViewById<View>(R.id.bindBtn).performClick()
        assertEquals(BraceletBindingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun boundBraceletIsShownReconnectedFoundAndUnbound() {
        // Connects off the main thread while the test polls isConnected.
        CoroutineScope(Dispatchers.IO).launch {
            BraceletHelper.connect(context, BLEDevice().apply { mDeviceAddress = mac; mDeviceName = "HT-Band" })
        }
        waitFor { BraceletHelper.isConnected() }
        // Dropping the link leaves a bracelet that is bound but not connected. The screen opens in
        // that state, with an empty battery text.
        BluetoothLe.getDefault().disconnect()
        waitFor { !BraceletHelper.isConnected() }

        val activity = open()
        assertEquals("HT-Band", activity.findViewById<TextView>(R.id.bleName).text)
        assertEquals(mac, activity.findViewById<TextView>(R.id.bleMacAddress).text)
        val battery = activity.findViewById<TextView>(R.id.batteryValue)
        assertEquals("", battery.text.toString())
        // Tapping the connection state reconnects, and the battery text is filled from the state
        // file's power value.
        activity.findViewById<View>(R.id.connectState).performClick()
        waitFor { battery.text == "85%" }

        clickItem(activity, 8)
        // Position 8 sends a find request, which must raise the simulated bracelet's find counter
        // to exactly 1.
        waitFor { bracelet()["findCount"]?.asInt == 1 }

        // The bind button now unbinds. The header hides, BraceletHelper reports no binding, and
        // the server's bracelet list ends up empty.
        activity.findViewById<View>(R.id.bindBtn).performClick()
        waitFor { activity.findViewById<View>(R.id.bindGroup).visibility == View.GONE }
        assertFalse(BraceletHelper.isBind(context))
        val account = JsonParser().parse(server.call("/admin/account", "kedDeviceSn", "KED1")).asJsonObject["data"].asJsonObject
        assertEquals(0, account["bracelets"].asJsonArray.size())
    }

    /** The spinner shown while the bracelet links again goes when it is connected. */
    @Test
    fun spinnerOfAReconnectEndsWithTheConnection() {
        CoroutineScope(Dispatchers.IO).launch {
            BraceletHelper.connect(context, BLEDevice().apply { mDeviceAddress = mac; mDeviceName = "HT-Band" })
        }
        waitFor { BraceletHelper.isConnected() }
        val activity = open()

        // The link drops and the bracelet SDK connects again.
        BluetoothLe.getDefault().disconnect()
        // The reconnect is started on the SDK directly, not through BraceletHelper. The loading
        // spinner must be gone once the looper has idled.
        BluetoothLe.getDefault().startConnect(mac)
        waitFor { BraceletHelper.isConnected() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pb_loading).visibility)
    }
}
