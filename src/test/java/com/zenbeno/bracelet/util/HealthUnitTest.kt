/*
 * Checks that HealthUnit.miToKm gives a meter count as a two-decimal string, and that the saved
 * user unit changes what it divides by.
 */
package com.zenbeno.bracelet.util

import com.htstar.cnked.RoboTestBase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HealthUnitTest : RoboTestBase() {

    @Before
    fun setUp() {
        // A US locale fixes the decimal point that the expected strings use.
        Locale.setDefault(Locale.US)
    }

    @Test
    fun distanceFollowsTheSavedUnit() {
        assertEquals("1.23", HealthUnit.miToKm(1234))
        HealthSP.setUserUnit(1)
        // With unit 1, 1609 gives 1.00, about one per 1609; after clear() the same value gives
        // 1.61 again.
        assertEquals("1.00", HealthUnit.miToKm(1609))
        HealthSP.clear()
        assertEquals("1.61", HealthUnit.miToKm(1609))
    }
}
