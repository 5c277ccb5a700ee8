/*
 * Exercises the bracelet background workers end to end. Each worker test connects the simulated
 * bracelet with a JSON state fragment and enqueues the worker through a freshly initialised
 * WorkManager. It then polls until the effect shows up, either in the bracelet state or in the
 * backend replacement's account data. One further test drives RequestImpl's health calls against
 * replies substituted through answer, checking that both a data object and a non-JSON page still
 * reach their callbacks.
 */
package com.pelreren.litefamily.bracelet.worker

import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import backend.BackendServer
import com.google.gson.JsonParser
import com.htstar.cnked.BraceletTestBase
import com.htstar.cnked.answer
import com.pelreren.litefamily.bracelet.RequestImpl
import com.zenbeno.bracelet.bean.ManualBean
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The bracelet workers, run by WorkManager, against the bracelet SDK stand-in; RequestImpl's replies. */
@RunWith(RobolectricTestRunner::class)
class BraceletWorkersTest : BraceletTestBase() {
    @Before
    fun startWorkManager() {
        // Robolectric leaves applicationInfo.processName null, which WorkManager (as the Application
        // initialised it) takes for a secondary process where it runs no work: start it again, once
        // its serial task queue has run the Application's cancelAllWork (else it may cancel ours).
        WorkManager.getInstance(context).getWorkInfosByTag(UploadWorker::class.java.name).get()
        // The result of the query above is never read. Blocking on its get() only ensures that the
        // serial queue has run everything queued ahead of it.
        resetWorkManager()
        WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(context.packageName).build())
    }

    /**
     * Enqueues a one-time request with no constraints. The returned Operation is ignored, so tests
     * learn that the work is done only by polling for its effects.
     */
    private fun run(worker: Class<out ListenableWorker>) =
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(worker))

        @Test
    fun setUpWorkersTurnOnHeartMonitoringSetTheLanguageAndSyncTheTime() {
        connectBracelet(""""deviceState": {"upHander": 1}""")
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.FRANCE)
        try {
            run(SetHeartOpenWorker::class.java)
            run(SynchronizationTimeWorker::class.java)
            // The elvis operator binds tighter than the comparison, so a missing timeSynced counts
            // as 0 and the wait goes on. All three settings must hold at the same time.
            waitFor {
                bracelet()["heartOpen"]?.asBoolean == true && bracelet()["timeSynced"]?.asLong ?: 0 > 0 &&
                    bracelet()["deviceState"].asJsonObject["language"]?.asInt == 4
            }
        } finally {
            // Restored in finally, so that later tests in the same JVM do not run under the French
            // default even when the wait times out.
            Locale.setDefault(locale)
        }
        // The workers must leave the field seeded into deviceState unchanged.
        assertEquals(1, bracelet()["deviceState"].asJsonObject["upHander"].asInt)
    }

    /** The backend replacement with one account, KED1, that holds this bracelet, signed in. */
    private fun signInWithTheBracelet(): BackendServer {
        val server = BackendServer.start(null)
        // The seed account's device number and token match the login saved below. The worker's
        // authenticated calls therefore land on this account, whose bracelets list holds the test
        // bracelet's address.
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000009", "token": "tok1", "bracelets": ["$mac"]}]}""")
        server.reset(seed.path)
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000009", isExist = "1"))
        return server
    }

    @Test
    fun uploadWorkerSendsTheBraceletHistoryToSetHealth() {
        val server = signInWithTheBracelet()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        val day = SimpleDateFormat("yyyy-MM-dd").format(yesterday.time)
        connectBracelet(""""stepHistory": {"$day": [{"stepCount": 120, "calory": 5, "distance": 80, "hour": 8, "minuter": 30},
                                     {"stepCount": 0, "hour": 9}]},
            "sleepHistory": {"$day": [{"sleepStatus": 2, "hour": 1}]},
            "heartHistory": {"$day": [{"heartRaveValue": 72, "oxygen": 98, "fz": 120, "ss": 80, "hour": 10}]},
            "activities": [{"type": 1, "distance": 500, "calories": 30, "durations": 600, "date": ${yesterday.timeInMillis}}]""")

        run(UploadWorker::class.java)

        // A lambda, so that each call fetches fresh account data from the server's admin endpoint.
        val records = { JsonParser().parse(server.call("/admin/account", "kedDeviceSn", "KED1")).asJsonObject["data"].asJsonObject["healthRecords"].asJsonObject }
        // Only the step count is awaited. The other four kinds are read straight afterwards and
        // must also be 1.
        waitFor { records()["step"]?.asInt == 1 }
        for (kind in listOf("step", "sleep", "heart", "blood", "sport")) {
            assertEquals(kind, 1, records()[kind].asInt)
        }
    }

    /** RequestImpl: a manual upload answered with a data object, and an error page, still reach their callbacks. */
    @Test
    fun healthRepliesWithADataObjectOrAnErrorPageReachTheCallback() {
        // Both replies come from interceptors that never proceed, so these two calls never reach a
        // server.
        answer("updateDeviceLast", """{"code": 0, "msg": "ok", "data": {"id": "7"}}""")
        answer("getDeviceLast", "<html><body>502 Bad Gateway</body></html>")
        val uploaded = CompletableFuture<String?>()
        // The callback completes the future. get with a timeout fails the test if the callback is
        // never called, rather than hanging.
        RequestImpl().uploadManual("0", "72", "2026-12-17 08:00:00") { uploaded.complete(it) }
        // The data object comes back re-serialised as compact JSON, without the spaces of the
        // reply it came from.
        assertEquals("""{"id":"7"}""", uploaded.get(10, TimeUnit.SECONDS))
        val manual = CompletableFuture<ManualBean?>()
        RequestImpl().getManual("0") { manual.complete(it) }
        // A reply that is not JSON still reaches the callback, which is called with null.
        assertNull(manual.get(10, TimeUnit.SECONDS))
    }

    @Test
    fun uploadWorkerFinishesWhenTheBraceletCannotBeRead() {
        signInWithTheBracelet()
        connectBracelet()
        // The phone's Bluetooth goes off while the link is still up: every bracelet request fails.
        state.writeText(bracelet().apply { addProperty("bluetoothOpen", false) }.toString())

        run(UploadWorker::class.java)

        // Completion shows as a stored last-upload time for this bracelet's address, which the
        // worker must write even though every read failed.
        waitFor { !SharedPreferencesUtils.getLastUploadTime(mac).isNullOrEmpty() }
    }
}
