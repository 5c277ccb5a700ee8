/*
 * Builds the setGps form from a network location, a device serial and a number, and checks its
 * fields by name.
 */
package com.zenbeno.core.http

import android.location.Location
import com.htstar.cnked.RoboTestBase
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpParamsTest : RoboTestBase() {

    @Test
    fun setGpsFormCarriesDeviceDidPositionAndSourceFlag() {
        // With ked_did at -1, the did in the form is the 7 saved through SharedPreferencesUtils on
        // the next line.
        AppConstantUtil.ked_did = -1
        SharedPreferencesUtils.setDid(7)
        val form: FormBody = HttpParams.setGps(Location("network").apply {
            latitude = 22.5; longitude = 114.25
        }, "KED001", 57)
        // FormBody is read by index into a name-to-value map; a repeated name would keep only its
        // last value.
        val fields = (0 until form.size).associate { form.name(it) to form.value(it) }
        assertEquals("KED001", fields["deviceSn"])
        assertEquals("7", fields["did"])
        // Latitude and longitude come back as their plain decimal strings.
        assertEquals("22.5", fields["lat"])
        assertEquals("114.25", fields["lng"])
        assertEquals("2", fields["gpsFlag"])
    }
}
