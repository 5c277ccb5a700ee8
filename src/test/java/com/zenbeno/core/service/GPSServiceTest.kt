package com.zenbeno.core.service

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.htstar.cnked.RoboTestBase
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

@RunWith(RobolectricTestRunner::class)
class GPSServiceTest : RoboTestBase() {

    @Test
    fun fixFromGpsListenerIsUploadedWithSetGps() {
        val app = RuntimeEnvironment.getApplication()
        SharedPreferencesUtils.saveLoginInfo(
            Gson().fromJson("""{"kedDeviceSn":"KED001","steps":0,"isExist":"1"}""", LoginBean::class.java)
        )
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Robolectric.buildService(GPSService::class.java).create()
        HttpParams.BASE_Request_ADDRESS = null

        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.5; longitude = 114.0; time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(HttpParams.BASE_URL_ADDRESS + "setGps", HttpParams.BASE_Request_ADDRESS)
    }
}
