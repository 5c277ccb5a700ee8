/*
 * Before each test, signs into the demo account of the demo seed, binds and connects a bracelet
 * whose state file holds the bracelet readings, and waits until it is bound; after each test it
 * unbinds and clears the state-file property. Subclasses may override bracelet to change the
 * readings, because it is read in the @Before, and use open, text and idle to drive the screens.
 */
package com.zenbeno.bracelet

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import backend.BackendServer
import com.google.gson.Gson
import com.htstar.cnked.RoboTestBase
import com.htstar.cnked.waitFor
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.SharedPreferencesUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * Signed in as the demo account of stubs/server/seed-demo.json (its health data is on the server),
 * with its bracelet bound and connected, on the app's Application.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HealthTestBase : RoboTestBase() {
    protected val context: Application = RuntimeEnvironment.getApplication()
    private val mac = "AA:BB:CC:DD:EE:01"

    /** The bracelet's live readings, as the SDK stand-in reads them. */
    open val bracelet = """{"sport": {"totalStepCount": 4321}, "heartRate": {"silentHeart": 77, "oxygen": 97, "fz": 121, "ss": 79},
        "temperature": {"tmpHandler": 3660}}"""

    @Before
    fun signInWithBracelet() {
        // Fixes the default locale so that compared texts such as 2.40 and 36.6 use a dot.
        Locale.setDefault(Locale.US)
        BackendServer.start("stubs/server/seed-demo.json")
        // What the sign-in stores from the server's login reply.
        SharedPreferencesUtils.saveLoginInfo(Gson().fromJson("""{"kedDeviceSn": "KED100001", "steps": 8000, "isExist": "1",
            "userLoginToken": "demo-token-ann", "kedList": [{"deviceSn": "$mac"}]}""", LoginBean::class.java))
        SharedPreferencesUtils.setDid(1)
        val state = File.createTempFile("bracelet", ".json")
        // Inserts the devices entry at the start of the readings object, so {"sport": ... becomes
        // {"devices": [...], "sport": ....
        state.writeText(bracelet.replaceFirst("{", """{"devices": [{"name": "HT-Band", "address": "$mac"}], """))
        System.setProperty("bracelet.state", state.path)
        // Unbinding first drops any binding left by an earlier test of the same JVM.
        BraceletHelper.unbind(context)
        BraceletHelper.init(context) {}
        // connect is not awaited here; the waitFor below holds the test until isBind is true.
        CoroutineScope(Dispatchers.IO).launch {
            BraceletHelper.connect(context, BLEDevice().apply { mDeviceAddress = mac; mDeviceName = "HT-Band" })
        }
        waitFor("the bracelet") { BraceletHelper.isBind(context) }
    }

    /** Other tests of this JVM start from a disconnected bracelet. */
    @After
    fun disconnectBracelet() {
        BraceletHelper.unbind(context)
        System.clearProperty("bracelet.state")
    }

    protected fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * idleFor advances the main looper's clock and runs the tasks that come due within that many
     * seconds.
     */
    protected fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}
