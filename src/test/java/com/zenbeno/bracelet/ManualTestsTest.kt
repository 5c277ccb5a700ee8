package com.zenbeno.bracelet

import com.htstar.cnked.waitFor
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BraceletState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

/** A manual test reads the bracelet after its countdown, shows the value and keeps it on the server. */
class ManualTestsTest : HealthTestBase() {

    /** Opens the screen (or takes [screen]) once its last reading is loaded, runs the 60 s test and waits for the result. */
    private fun <T : Activity> test(type: Class<T>, result: Int, expected: String, screen: T = open(type)): T {
        waitFor("the last reading") { screen.text(result).isNotEmpty() }
        screen.findViewById<View>(R.id.testBtn).performClick()
        // Second by second, so the readings taken on the way reach the server in time.
        repeat(30) { idle(1); Thread.sleep(30) }
        assertNotEquals(screen.getString(R.string.starting_test), screen.text(R.id.testBtn))
        repeat(31) { idle(1); Thread.sleep(30) }
        waitFor("the reading and the start button back") {
            screen.text(result) == expected && screen.text(R.id.testBtn) == screen.getString(R.string.starting_test)
        }
        return screen
    }

    @Test
    fun heartTestShowsTheBraceletRateAndKeepsItAsTheLastReading() {
        val screen = open(ManualHeartActivity::class.java)
        waitFor("no reading yet") { screen.text(R.id.heartRateValue) == "0" }
        test(ManualHeartActivity::class.java, R.id.heartRateValue, "77")
        val again = open(ManualHeartActivity::class.java)
        waitFor("the stored reading") { again.text(R.id.heartRateValue) == "77" }
        assertEquals("60-100", again.text(R.id.heartRangeValue))
    }

    @Test
    fun pressureOxygenAndTemperatureTestsShowTheBraceletReadings() {
        // The pressure is read at 25 s left and shown from the server once the test ends.
        val pressure = test(ManualPressureActivity::class.java, R.id.systolicValue, "121")
        assertEquals("79", pressure.text(R.id.diastolicValue))
        test(ManualOxygenActivity::class.java, R.id.oxygenValue, "97%")
        test(ManualTempActivity::class.java, R.id.tempValue, "36.6")
        waitFor("the stored SpO2") { open(ManualOxygenActivity::class.java).text(R.id.oxygenValue) == "97%" }
    }

    /** Sets what the bracelet will read next, in its state file. */
    private fun bracelet(from: String, to: String) =
        File(System.getProperty("bracelet.state")).run { writeText(readText().replace(from, to)) }

    @Test
    fun aSecondPressureTestOnTheSameScreenReadsTheBraceletAgain() {
        val pressure = test(ManualPressureActivity::class.java, R.id.systolicValue, "121")
        bracelet("\"fz\": 121", "\"fz\": 131")
        test(ManualPressureActivity::class.java, R.id.systolicValue, "131", pressure)
    }

    @Test
    fun temperatureTestUnderADecimalCommaKeepsItsReading() {
        bracelet("\"tmpHandler\": 3660", "\"tmpHandler\": 3720")
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            test(ManualTempActivity::class.java, R.id.tempValue, "37,2")
            waitFor("the stored temperature") { open(ManualTempActivity::class.java).text(R.id.tempValue) == "37.2" }
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun leavingAScreenDuringATestEndsTheTest() {
        for (type in listOf(ManualOxygenActivity::class.java, ManualTempActivity::class.java)) {
            val screen = Robolectric.buildActivity(type).setup()
            screen.get().findViewById<View>(R.id.testBtn).performClick()
            waitFor("the test on ${type.simpleName}") { BraceletState.read().heartTesting }
            screen.pause().stop().destroy()
            waitFor("the end of the test on ${type.simpleName}") { !BraceletState.read().heartTesting }
        }
        // Their countdowns stop too: one going on would keep a reading at its end.
        repeat(61) { idle(1); Thread.sleep(30) }
        val oxygen = open(ManualOxygenActivity::class.java)
        waitFor("the last reading") { oxygen.text(R.id.oxygenValue).isNotEmpty() }
        assertEquals("--%", oxygen.text(R.id.oxygenValue))
    }

    @Test
    fun shareSendsAScreenshotThroughTheFileProvider() {
        // An app that takes shared pictures.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/*"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.share"; name = "Share" } })
        val screen = open(ManualTempActivity::class.java)
        screen.findViewById<View>(R.id.base_title_right_icon).performClick()
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://com.htstar.cnked.fileprovider/external/test.png",
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }
}
