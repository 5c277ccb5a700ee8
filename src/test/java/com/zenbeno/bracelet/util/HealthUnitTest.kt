package com.zenbeno.bracelet.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HealthUnitTest {

    @Before
    fun setUp() {
        Locale.setDefault(Locale.US)
        HealthSP.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun distanceFollowsTheSavedUnit() {
        assertEquals("1.23", HealthUnit.miToKm(1234))
        HealthSP.setUserUnit(1)
        assertEquals("1.00", HealthUnit.miToKm(1609))
        HealthSP.clear()
        assertEquals("1.61", HealthUnit.miToKm(1609))
    }
}
