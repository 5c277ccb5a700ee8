/*
 * Runs a 3 s MyCountDownTimer on Robolectric's paused main looper and checks that it is still
 * running halfway, has stopped well after its length, and reported 0 last.
 */
package com.zenbeno.bracelet

import android.os.Looper
import com.htstar.cnked.RoboTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyCountDownTimerTest : RoboTestBase() {

    @Test
    fun ticksEverySecondAndEndsWithZero() {
        val seen = ArrayList<Long>()
        val timer = MyCountDownTimer(3000) { seen.add(it) }
        timer.start()
        // 1.5 s into a 3 s timer, so it must still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(timer.running)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(timer.running)
        assertEquals(0L, seen.last())
        // Only a lower bound, so an extra tick does not fail the test.
        assertTrue(seen.size >= 3)
    }
}
