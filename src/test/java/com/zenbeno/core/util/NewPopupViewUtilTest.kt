/*
 * Opens the single-wheel picker over a bare activity and confirms it without turning the wheel,
 * checking that the callback gets the minimum plus the start position: 50 + 120 = 170.
 */
package com.zenbeno.core.util

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.htstar.cnked.RoboTestBase
import com.zenbeno.core.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewPopupViewUtilTest : RoboTestBase() {

    @Test
    fun singleWheelReportsMinimumPlusPickedPosition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = FrameLayout(activity)
        // The anchor is placed in the activity's window so the popup has an attached view to show
        // against.
        activity.setContentView(anchor)
        var picked = -1
        // Height wheel from 50 to 250 opened on position 120, as Profile2Fragment does for 170 cm.
        NewPopupViewUtil.showSingleWheelDialog(activity, anchor, 120, 50, 250) { picked = it }
        // latestPopupWindow is the one the dialog just opened; its OK button reports the wheel's
        // current value.
        shadowOf(activity.application).latestPopupWindow.contentView
            .findViewById<TextView>(R.id.btn_ok).performClick()
        assertEquals(170, picked)
    }
}
