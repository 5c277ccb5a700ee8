/*
 * With area unit 1, checks that UnitUtil turns imperial input into metric values and metric values
 * into imperial strings; with unit 0, it checks that a height keeps cm.
 */
package com.zenbeno.core.util

import com.htstar.cnked.RoboTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UnitUtilTest : RoboTestBase() {

    @Test
    fun imperialValuesFollowTheStoredUnit() {
        Locale.setDefault(Locale.US)
        SharedPreferencesUtils.setAreaUnit(1)
        // 154 lb times about 0.4536 is 69.85, shown with one decimal as 69.9.
        assertEquals("69.9", UnitUtil.pushWeight(154f))
        assertEquals("170.7", UnitUtil.pushHeight(56f))
        // 70 kg is about 154.32 lb, shown with one decimal and the lb suffix.
        assertEquals("154.3lb", UnitUtil.weightString(70f))
        // 1000 times about 0.6214 is roughly 621.4, returned as the whole number 621.
        assertEquals(621, UnitUtil.pullDistance(1000))
        SharedPreferencesUtils.setAreaUnit(0)
        assertEquals("170.0cm", UnitUtil.heightString(170f))
    }
}
