/*
 * Tests MainActivity against the backend replacement, with one account seeded from a temporary
 * file and its login saved, so the home screen starts signed in. Helpers fake a last known GPS fix
 * and read or change server state through the admin endpoints. The tests cover the weather, clock
 * and date, the first-run guide ending in the bracelet prompt, and SOS with and without a
 * location. They also cover the QR screen shown until a family binding exists, and GPSService
 * starts driven by time ticks and a restart broadcast.
 */
package com.pelreren.litefamily.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.htstar.cnked.R
import com.pelreren.litefamily.ui.activity.function.QrcodeActivity
import com.pelreren.litefamily.ui.braceletbinding.BraceletBindingActivity
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.service.GPSService
import com.zenbeno.core.util.AppSP
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.util.Utils
import com.zenbeno.core.view.GuideView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.htstar.cnked.RoboTestBase
import com.htstar.cnked.waitFor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The home screen against the server replacement: its binding recheck after the QR screen and the GPS service restart. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest : RoboTestBase() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This device number is both seeded and saved in the login, so the app's calls and the admin
     * queries name the same account.
     */
    private val code = "KED900002"

    @Before
    fun signIn() {
        val seed = File.createTempFile("seed", ".json").apply {
            writeText("""{"accounts": [{"kedDeviceSn": "$code", "phone": "13900000010", "token": "home-token"}]}""")
        }
        BackendServer.start(seed.path)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The token and device number match the seed, so the server accepts the app's requests.
        SharedPreferencesUtils.saveLoginInfo(Gson().fromJson(
            """{"kedDeviceSn": "$code", "userLoginToken": "home-token", "steps": 0, "isExist": "1"}""", LoginBean::class.java))
        // As the GPS test shows, time ticks start no GPS service under -1. Tests that need the
        // bound state set 1.
        SharedPreferencesUtils.setDid(-1)
        // Off, so the guide overlays do not cover the home screen; the guide test turns it back
        // on.
        AppSP.isGuide = false
    }

    /** A last known location, as the GPS provider would leave it. */
    private fun locateAt(lat: Double, lng: Double) {
        // The permission, an enabled GPS provider and a simulated fix together make the fix
        // readable as the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /**
     * Paths beginning with "bind" change state and are sent as POST; all other paths are GET
     * reads. Only the reply's data object is returned.
     */
    private fun admin(path: String) = JsonParser().parse((URL("http://127.0.0.1:10000/admin/$path").openConnection() as HttpURLConnection)
        .run { if (path.startsWith("bind")) requestMethod = "POST"; inputStream.reader().readText() }).asJsonObject.getAsJsonObject("data")

    private fun openHome(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains start-up work so that each test begins on a settled screen.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun weatherOfTheLastKnownLocationClockAndDate() {
        locateAt(39.91, 116.39)
        val home = openHome()
        // The weather arrives asynchronously; the wait ends once the city is filled in.
        waitFor("the weather") { home.text(R.id.main_text_city).isNotEmpty() }
        assertEquals("Beijing", home.text(R.id.main_text_city))
        assertEquals("12℃", home.text(R.id.main_temperature))
        // Only the shapes are checked, pairs of two digits, since the values follow the current
        // time.
        assertTrue(home.text(R.id.main_text_timer).matches(Regex("\\d\\d:\\d\\d")))
        assertTrue(home.text(R.id.main_text_date).matches(Regex("\\d\\d/\\d\\d")))
    }

    @Test
    fun firstRunGuideEndsInTheConnectBraceletPrompt() {
        AppSP.isGuide = true
        val home = openHome()
        val decor = home.window.decorView as ViewGroup
        // Four overlays in turn. Each is awaited, because the next appears only after the previous
        // click has been handled.
        repeat(4) {
            waitFor("guide overlay ${it + 1}") { (0 until decor.childCount).any { i -> decor.getChildAt(i) is GuideView } }
            (0 until decor.childCount).map(decor::getChildAt).first { it is GuideView }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // After the last overlay, the popup asking to connect a bracelet is the latest popup
        // window.
        val prompt = shadowOf(app).latestPopupWindow.contentView
        assertEquals(home.getString(com.zenbeno.core.R.string.bt_health_prompt), prompt.findViewById<TextView>(com.zenbeno.core.R.id.message).text.toString())
        prompt.findViewById<View>(com.zenbeno.core.R.id.btnOK).performClick()
        assertEquals(BraceletBindingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Finishing the guide clears the flag.
        assertFalse(AppSP.isGuide)
    }

    @Test
    fun sosUploadsTheLastKnownLocationOrToastsThatThereIsNone() {
        // The binding exists both on the server and locally, so SOS runs in its bound state.
        admin("bindFamily?kedDeviceSn=$code")
        SharedPreferencesUtils.setDid(1)
        val home = openHome()
        home.findViewById<View>(R.id.im_sos).performClick()
        // With no fix yet, the toast appears at once; the count below shows that nothing was
        // uploaded.
        assertEquals(home.getString(com.zenbeno.core.R.string.not_location_info), ShadowToast.getTextOfLatestToast())

        locateAt(22.54, 114.06)
        home.findViewById<View>(R.id.im_sos).performClick()
        waitFor("the SOS toast") { ShadowToast.getTextOfLatestToast() == home.getString(com.zenbeno.core.R.string.send_sos_succeed) }
        // Exactly one SOS entry, because the first click sent none.
        val sos = admin("account?kedDeviceSn=$code").getAsJsonArray("sos")
        assertEquals(1, sos.size())
        // The uploaded latitude must match the simulated one within 1e-6.
        assertEquals(22.54, sos[0].asJsonObject.get("lat").asDouble, 1e-6)
    }

    @Test
    fun qrCodeUntilTheFamilyBindsThenChatAndRemindersOpen() {
        val home = openHome()
        home.findViewById<View>(R.id.im_chat).performClick()
        // Without a binding, chat opens the QR screen.
        val qrIntent = shadowOf(home).nextStartedActivity
        assertEquals(QrcodeActivity::class.java.name, qrIntent.component!!.className)

        val qrScreen = Robolectric.buildActivity(QrcodeActivity::class.java, qrIntent).setup()
        // A family member scans the code; leaving the QR screen makes the home screen ask again.
        admin("bindFamily?kedDeviceSn=$code")
        qrScreen.get().finish()
        qrScreen.destroy()
        // isBindKed turns true once that recheck has stored the binding.
        waitFor("the binding") { Utils.isBindKed() }

        home.findViewById<View>(R.id.im_chat).performClick()
        val chat = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        // The chat view intent targets this device number.
        assertEquals(code, chat.data!!.getQueryParameter("targetId"))
        home.findViewById<View>(R.id.im_alarm).performClick()
        assertEquals(RemindActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.im_sos).performClick()
        // With no location known, SOS starts no activity.
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun gpsServiceStartsEachMinuteWhileBoundAndAgainWhenDestroyed() {
        openHome()
        // Under setDid(-1), a tick starts nothing.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(app).nextStartedService)
        SharedPreferencesUtils.setDid(1)
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        shadowOf(Looper.getMainLooper()).idle()
        // After setDid(1), a tick starts GPSService.
        assertEquals(GPSService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // This broadcast starts the service again. The earlier start was consumed by the assertion
        // above, so this one is new.
        app.sendBroadcast(Intent("com.gps.serivcedestory"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GPSService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
