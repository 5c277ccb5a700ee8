/*
 * Starts ModelManageActivity from an explicit intent under Robolectric, then checks that its
 * title-bar right button is visible and that tapping it leaves the activity finishing.
 */
package com.zenbeno.bracelet

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.htstar.cnked.RoboTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModelManageActivityTest : RoboTestBase() {

    /** The screen opens by its intent with its save button; saving closes it. */
    @Test
    fun saveClosesTheScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ModelManageActivity::class.java)
        // setup() runs create, start and resume, so the layout and its click listeners exist
        // before the button is looked up.
        val activity = Robolectric.buildActivity(ModelManageActivity::class.java, intent).setup().get()
        val save = activity.findViewById<TextView>(R.id.base_title_right)
        assertEquals(View.VISIBLE, save.visibility)
        save.performClick()
        // Runs whatever the click posted to the main looper before isFinishing is read, so a
        // finish that is posted rather than called at once still counts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
