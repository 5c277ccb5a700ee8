/*
 * Exercises AlarmListActivity's add, edit and delete flows against the alarms array in the
 * bracelet state file, which alarms() parses anew on every call so each assertion sees the latest
 * write. open connects the bracelet with a given alarms JSON and starts the list. row waits until
 * a RecyclerView holds a view at a position and returns that view. delete long-presses a row and
 * confirms in the popup, and link drops or restores the connection so that writes fail or succeed.
 * The tests idle the main looper between steps so that popups and the add page are in place before
 * they are clicked.
 */
package com.pelreren.litefamily.ui.setting.alarm

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.htstar.cnked.BraceletTestBase
import com.htstar.cnked.uncaughtDuring
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe
import com.lorvatix.cnfamily.R
import com.pelreren.litefamily.ui.setting.adapter.AlarmListAdapter
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.view.wheelview_timer.WheelView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Bracelet alarms added, edited and deleted through the alarm screens. */
@RunWith(RobolectricTestRunner::class)
class AlarmListActivityTest : BraceletTestBase() {
    private fun alarms(): JsonArray = JsonParser().parse(state.readText()).asJsonObject["alarms"].asJsonArray

    /** The visible row at position of the list with the given id. */
    private fun row(activity: AlarmListActivity, listId: Int, position: Int): View {
        // Assigned inside the waitFor lambda; lateinit lets the view be returned once the
        // condition has held.
        lateinit var row: View
        waitFor {
            // ?. covers a list that does not exist yet, as with R.id.list before a page holding it
            // is shown.
            val holder = activity.findViewById<RecyclerView>(listId)?.findViewHolderForAdapterPosition(position)
            if (holder != null) row = holder.itemView
            holder != null
        }
        return row
    }

    private fun save(activity: AlarmListActivity) = activity.findViewById<View>(R.id.base_title_right).performClick()

    /** Drops or restores the bracelet's link; writes to the bracelet fail while it is down. */
    private fun link(up: Boolean) {
        if (up) BluetoothLe.getDefault().startConnect(mac) else BluetoothLe.getDefault().disconnect()
        // Waiting until isConnected matches means the next write runs with the link in the wanted
        // state.
        waitFor { BraceletHelper.isConnected() == up }
    }

    /** Long-presses the row at position and confirms the delete. */
    private fun delete(activity: AlarmListActivity, position: Int) {
        row(activity, R.id.alarmList, position).performLongClick()
        // The delete popup appears through posted main-thread work, so the looper is idled before
        // latestPopupWindow is read.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(context).latestPopupWindow.contentView.findViewById<View>(com.zenbeno.core.R.id.btnOK).performClick()
    }

    private fun open(alarms: String): AlarmListActivity {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        connectBracelet(""""alarms": $alarms""")
        return Robolectric.buildActivity(AlarmListActivity::class.java).setup().get()
    }

    @Test
    fun alarmIsAddedEditedAndDeleted() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        connectBracelet(""""alarms": [{"alarmHour": 7, "alarmMinute": 30, "alarmType": 1, "weekRepeat": [true, false, false, false, false, false, false], "on_off": true}]""")
        val activity = Robolectric.buildActivity(AlarmListActivity::class.java).setup().get()
        // The hour has no leading zero: 7:30, not 07:30.
        assertEquals("7:30", row(activity, R.id.alarmList, 0).findViewById<TextView>(R.id.timeTv).text)

        // add 8:15 on Fridays, type 3
        activity.findViewById<View>(R.id.base_title_right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Wheel items are indexes; items 8 and 15 become hour 8 and minute 15, as the assertion
        // below shows.
        activity.findViewById<WheelView>(R.id.hourWheel).currentItem = 8
        activity.findViewById<WheelView>(R.id.minWheel).currentItem = 15
        activity.findViewById<View>(R.id.view_1).performClick()
        // Position 4 is checked below as weekRepeat[4]; save on the day page keeps it and returns
        // to the add page.
        row(activity, R.id.list, 4).performClick()
        save(activity)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.view_2).performClick()
        // Type row 2 gives alarmType 3, as asserted below.
        row(activity, R.id.list, 2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        save(activity)
        waitFor { alarms().size() == 2 }
        // The new alarm is appended after the seeded one, at index 1.
        val added = alarms()[1].asJsonObject
        assertEquals(listOf(8, 15, 3), listOf(added["alarmHour"].asInt, added["alarmMinute"].asInt, added["alarmType"].asInt))
        assertEquals(true, added["weekRepeat"].asJsonArray[4].asBoolean)

        // edit the first one to 7:45
        row(activity, R.id.alarmList, 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<WheelView>(R.id.minWheel).currentItem = 45
        save(activity)
        waitFor { alarms()[0].asJsonObject["alarmMinute"].asInt == 45 }

        // delete the first one after confirming
        waitFor { activity.findViewById<RecyclerView>(R.id.alarmList)?.adapter?.itemCount == 2 }
        row(activity, R.id.alarmList, 0).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(context).latestPopupWindow.contentView.findViewById<View>(com.zenbeno.core.R.id.btnOK).performClick()
        waitFor { alarms().size() == 1 }
        // After the delete, only the added 8:15 alarm is left, hence hour 8.
        assertEquals(8, alarms()[0].asJsonObject["alarmHour"].asInt)
    }

    @Test
    fun recycledRowLeavesTheAlarmItShowedBeforeAsItWas() {
        val activity = open("""[{"alarmHour": 7, "alarmMinute": 30, "on_off": true}, {"alarmHour": 8, "alarmMinute": 0, "on_off": false}]""")
        // Row 0 is recycled for the second alarm, as scrolling does.
        val holder = activity.findViewById<RecyclerView>(R.id.alarmList).getChildViewHolder(row(activity, R.id.alarmList, 0))
        (activity.findViewById<RecyclerView>(R.id.alarmList).adapter as AlarmListAdapter).bindViewHolder(holder as AlarmListAdapter.ViewHolder, 1)
        // Binding position 1 into row 0's holder shows alarm 1's off state; alarm 0 must still be
        // on in the file, so the rebinding did not write alarm 1's state onto alarm 0.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, alarms()[0].asJsonObject["on_off"].asBoolean)
    }

    @Test
    fun failedDeleteKeepsTheAlarmAndDeletingTheLastEmptiesTheList() {
        val activity = open("""[{"alarmHour": 7, "alarmMinute": 30, "on_off": true}]""")
        // With the link down the first delete fails; deleting position 0 again after relinking
        // empties the list only because the failed delete kept the alarm.
        link(false)
        delete(activity, 0)
        shadowOf(Looper.getMainLooper()).idle()
        link(true)
        delete(activity, 0)
        waitFor { alarms().size() == 0 }
        // The adapter count is checked as well, so the list on screen must follow the last delete.
        waitFor { activity.findViewById<RecyclerView>(R.id.alarmList).adapter?.itemCount == 0 }
    }

    @Test
    fun leavingWhileADeleteIsWrittenDoesNotCrash() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        connectBracelet(""""alarms": [{"alarmHour": 7, "alarmMinute": 30, "on_off": true}]""")
        val controller = Robolectric.buildActivity(AlarmListActivity::class.java).setup()
        delete(controller.get(), 0)
        // The collected throwables are compared with an empty list; the delete's reply arrives
        // after the activity is destroyed.
        val errors = uncaughtDuring {
            // Destroying right after the delete click makes the bracelet's reply come back to an
            // activity that no longer exists.
            controller.pause().stop().destroy()
            waitFor { alarms().size() == 0 }
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun repeatDaysLeftUnsavedAreDroppedAndARetriedAddAddsOnce() {
        val activity = open("""[{"alarmHour": 7, "alarmMinute": 30, "on_off": true}]""")
        // Only waits for the list to load before the add page is opened.
        row(activity, R.id.alarmList, 0)
        // On the list screen the title button opens the add page.
        save(activity)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.view_1).performClick()
        row(activity, R.id.list, 4).performClick()
        // Back leaves the repeat-day page without saving, so the picked day must not reach the
        // alarm.
        activity.findViewById<View>(R.id.base_image_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first save fails with the link down; the second, after relinking, must add exactly
        // one alarm.
        link(false)
        save(activity)
        shadowOf(Looper.getMainLooper()).idle()
        link(true)
        save(activity)
        // Waiting for more than one alarm and then asserting exactly two catches a failed save
        // that was added anyway.
        waitFor { alarms().size() > 1 }
        assertEquals(2, alarms().size())
        assertEquals(false, alarms()[1].asJsonObject["weekRepeat"].asJsonArray[4].asBoolean)
    }

    @Test
    fun alarmListStopsLoadingWhenTheBraceletCannotBeRead() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        connectBracelet()
        // The phone's Bluetooth goes off while the link is still up: the alarm request fails.
        state.writeText(bracelet().apply { addProperty("bluetoothOpen", false) }.toString())
        // The pb_loading check below passes only if a failed alarm read also hides the indicator.
        val activity = Robolectric.buildActivity(AlarmListActivity::class.java).setup().get()
        waitFor { activity.findViewById<View>(R.id.pb_loading).visibility == View.GONE }
    }
}
