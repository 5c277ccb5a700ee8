/*
 * Creates GPSService under Robolectric with location permission granted and the GPS provider on,
 * feeds it one simulated fix, and checks the upload. The first test looks only at which address
 * HttpParams last built. The second runs a local BackendServer seeded with one account, reads the
 * stored fixes back through its admin call, and checks the battery level the phone reported.
 */
package com.zenbeno.core.service

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import backend.BackendServer
import com.google.gson.JsonParser
import com.htstar.cnked.RoboTestBase
import com.htstar.cnked.waitFor
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GPSServiceTest : RoboTestBase() {

    @Test
    fun fixFromGpsListenerIsUploadedWithSetGps() {
        val app = RuntimeEnvironment.getApplication()
        // Gson fills the LoginBean from JSON, so only the fields named here are set.
        SharedPreferencesUtils.saveLoginInfo(
            Gson().fromJson("""{"kedDeviceSn":"KED001","steps":0,"isExist":"1"}""", LoginBean::class.java)
        )
        // Permission and an enabled provider are set before create(), so the service finds
        // location allowed and GPS on when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Robolectric.buildService(GPSService::class.java).create()
        // Cleared just before the fix, so the address checked at the end can only come from the
        // request that this fix triggers.
        HttpParams.BASE_Request_ADDRESS = null

        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.5; longitude = 114.0; time = System.currentTimeMillis()
        })
        // Runs the listener callback, and anything it posts, on the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        // BASE_Request_ADDRESS holds the full address of the last request built.
        assertEquals(HttpParams.BASE_URL_ADDRESS + "setGps", HttpParams.BASE_Request_ADDRESS)
    }

    @Test
    fun fixIsUploadedWithThePhonesBatteryLevel() {
        val app = RuntimeEnvironment.getApplication()
        // start(null) followed by reset(seed) leaves the server with one account whose serial,
        // phone and token match the login saved below.
        val server = BackendServer.start(null)
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000009", "token": "tok1"}]}""")
        server.reset(seed.path)
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000009", isExist = "1"))
        // The BatteryManager shadow reports a capacity of 57, the value expected in the stored
        // fix.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Robolectric.buildService(GPSService::class.java).create()

        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.5; longitude = 114.0; bearing = 90f; time = System.currentTimeMillis()
        })
        // Each call asks the server for the account by serial and returns its gps array afresh, so
        // polling sees fixes stored later.
        val fixes = { JsonParser.parseString(server.call("/admin/account", "kedDeviceSn", "KED1")).asJsonObject["data"].asJsonObject["gps"].asJsonArray }
        // The upload completes off the test thread, so poll until at least one fix is stored.
        waitFor { fixes().size() > 0 }
        // The battery is stored as the string form of the percentage the phone reported.
        assertEquals("57", fixes()[0].asJsonObject["battery"].asString)
    }
}
