package com.htstar.cnked

import android.app.Application
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.zenbeno.core.bracelet.BraceletHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Tests with a bracelet "HT-Band" in the SDK stand-in's state file (-Dbracelet.state). */
abstract class BraceletTestBase : RoboTestBase() {
    protected val context: Application = RuntimeEnvironment.getApplication()
    protected val state: File = File.createTempFile("bracelet", ".json")
    protected val mac = "AA:BB:CC:DD:EE:01"

    @Before
    fun useStateFile() {
        System.setProperty("bracelet.state", state.path)
    }

    /** Writes the bracelet with its settings (JSON members) and binds and connects it, as the bind screen does. */
    protected fun connectBracelet(settings: String = "") {
        state.writeText("""{"devices": [{"name": "HT-Band", "address": "$mac"}]${if (settings.isEmpty()) "" else ", $settings"}}""")
        BraceletHelper.unbind(context)
        BraceletHelper.init(context) {}
        CoroutineScope(Dispatchers.IO).launch {
            BraceletHelper.connect(context, BLEDevice().apply { mDeviceAddress = mac; mDeviceName = "HT-Band" })
        }
        waitFor { BraceletHelper.isConnected() }
    }

    protected fun bracelet(): JsonObject = JsonParser().parse(state.readText()).asJsonObject

    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; bracelet state: ${state.readText()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
