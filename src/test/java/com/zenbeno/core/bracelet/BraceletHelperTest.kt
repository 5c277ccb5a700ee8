/*
 * Feeds hand-built bracelet history items one at a time into BraceletHelper's handlers, which
 * append records to one shared BleUploadBean, then compares each of its five lists. Step, sleep
 * and heart items carry only an hour and minute on top of the day's midnight, and their handlers
 * also take a cutoff in epoch minutes. A sport session carries its own full start time and takes
 * no cutoff.
 */
package com.zenbeno.core.bracelet

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthActivity
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem
import com.zenbeno.core.bean.BleUploadBean
import com.zenbeno.core.bean.BloodBean
import com.zenbeno.core.bean.HeartBean
import com.zenbeno.core.bean.SleepBean
import com.zenbeno.core.bean.SportBean
import com.zenbeno.core.bean.StepBean
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.GregorianCalendar

/** How the bracelet's history becomes the setHealth upload. */
class BraceletHelperTest {
    /**
     * GregorianCalendar counts months from 0, so the month in the expected strings is one higher;
     * this is local midnight, matching how history items are dated.
     */
    private val day = GregorianCalendar(2026, 11, 16).timeInMillis
    /**
     * The 12:00 step item below falls exactly on this value.
     */
    private val now = (day + 12 * 3_600_000L) / 60_000L  // 12:00 that day, in minutes

    @Test
    fun historyItemsBecomeUploadRecordsUpToNow() {
        val bean = BleUploadBean("AA:BB:CC:DD:EE:01")
        // calory 5.6 comes out as 5 in the record, so it is cut down rather than rounded.
        BraceletHelper.handleHealthSportItem(bean, HealthSportItem().apply { stepCount = 120; calory = 5.6f; distance = 80f; hour = 8; minuter = 30; date = day }, now)
        // A slot with zero steps yields no record.
        BraceletHelper.handleHealthSportItem(bean, HealthSportItem().apply { stepCount = 0; hour = 9; date = day }, now)
        // This slot lies exactly at now and is missing from the expected list, so an item at the
        // cutoff is not uploaded.
        BraceletHelper.handleHealthSportItem(bean, HealthSportItem().apply { stepCount = 50; hour = 12; date = day }, now)
        BraceletHelper.handleHealthSleepItem(bean, HealthSleepItem().apply { sleepStatus = 3; hour = 1; minuter = 15; date = day }, now)
        BraceletHelper.handleHealthHeartRateItem(bean, HealthHeartRateItem().apply { heartRaveValue = 72; oxygen = 98; fz = 120; ss = 80; hour = 10; date = day }, now)
        BraceletHelper.handleHealthActivity(bean, HealthActivity().apply { type = 1; distance = 500; calories = 30; durations = 600; date = day + 6 * 3_600_000L })

        assertEquals(listOf(StepBean(120, 5, 80, "2026-12-16 08:30:00")), bean.step)
        // Sleep status 3 becomes the string "10" in the record, alongside the slot's time.
        assertEquals(listOf(SleepBean(3, "10", "2026-12-16 01:15:00")), bean.sleep)
        assertEquals(listOf(HeartBean(72, "2026-12-16 10:00:00", 98)), bean.heart)
        // The same heart item that gave the heart record also gives this blood record, with fz as
        // systolic and ss as diastolic.
        assertEquals(listOf(BloodBean(diastolic = 80, systolic = 120, deviceTime = "2026-12-16 10:00:00")), bean.blood)
        assertEquals(listOf(SportBean(1, 500, 30, 600, "2026-12-16 06:00:00")), bean.sport)
    }
}
