package com.pelreren.litefamily.bracelet.worker

import android.os.Looper
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.htstar.cnked.RoboTestBase
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.SharedPreferencesUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** F5 and F6: the bracelet workers, run by WorkManager, against the bracelet SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class BraceletWorkersTest : RoboTestBase() {
    private val context = RuntimeEnvironment.getApplication()
    private val state = File.createTempFile("bracelet", ".json")
    private val mac = "AA:BB:CC:DD:EE:01"

    @Before
    fun startWorkManager() {
        // Robolectric leaves applicationInfo.processName null, which WorkManager (as the Application
        // initialised it) takes for a secondary process where it runs no work: start it again, once
        // its serial task queue has run the Application's cancelAllWork (else it may cancel ours).
        WorkManager.getInstance(context).getWorkInfosByTag(UploadWorker::class.java.name).get()
        resetWorkManager()
        WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(context.packageName).build())
        System.setProperty("bracelet.state", state.path)
    }

    /** Binds and connects the bracelet described by the state file, as the bind screen does. */
    private fun connectBracelet(stateJson: String) {
        state.writeText(stateJson)
        BraceletHelper.unbind(context)
        BraceletHelper.init(context) {}
        CoroutineScope(Dispatchers.IO).launch {
            BraceletHelper.connect(context, BLEDevice().apply { mDeviceAddress = mac; mDeviceName = "HT-Band" })
        }
        waitFor { BraceletHelper.isConnected() }
    }

    private fun run(worker: Class<out ListenableWorker>) =
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(worker))

    private fun bracelet(): JsonObject = JsonParser().parse(state.readText()).asJsonObject

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; bracelet state: ${state.readText()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun setUpWorkersTurnOnHeartMonitoringSetTheLanguageAndSyncTheTime() {
        connectBracelet("""{"devices": [{"name": "HT-Band", "address": "$mac"}], "deviceState": {"upHander": 1}}""")
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.FRANCE)
        try {
            run(SetHeartOpenWorker::class.java)
            run(SynchronizationTimeWorker::class.java)
            waitFor {
                bracelet()["heartOpen"]?.asBoolean == true && bracelet()["timeSynced"]?.asLong ?: 0 > 0 &&
                    bracelet()["deviceState"].asJsonObject["language"]?.asInt == 4
            }
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals(1, bracelet()["deviceState"].asJsonObject["upHander"].asInt)
    }

    @Test
    fun uploadWorkerSendsTheBraceletHistoryToSetHealth() {
        val server = BackendServer.start(null)
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000009", "token": "tok1", "bracelets": ["$mac"]}]}""")
        server.reset(seed.path)
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000009", isExist = "1"))
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        val day = SimpleDateFormat("yyyy-MM-dd").format(yesterday.time)
        connectBracelet("""{"devices": [{"name": "HT-Band", "address": "$mac"}],
            "stepHistory": {"$day": [{"stepCount": 120, "calory": 5, "distance": 80, "hour": 8, "minuter": 30},
                                     {"stepCount": 0, "hour": 9}]},
            "sleepHistory": {"$day": [{"sleepStatus": 2, "hour": 1}]},
            "heartHistory": {"$day": [{"heartRaveValue": 72, "oxygen": 98, "fz": 120, "ss": 80, "hour": 10}]},
            "activities": [{"type": 1, "distance": 500, "calories": 30, "durations": 600, "date": ${yesterday.timeInMillis}}]}""")

        run(UploadWorker::class.java)

        val records = { JsonParser().parse(server.call("/admin/account", "kedDeviceSn", "KED1")).asJsonObject["data"].asJsonObject["healthRecords"].asJsonObject }
        waitFor { records()["step"]?.asInt == 1 }
        for (kind in listOf("step", "sleep", "heart", "blood", "sport")) {
            assertEquals(kind, 1, records()[kind].asInt)
        }
    }
}
