/*
 * Tests the weekly reminder screen against a local BackendServer. Before each test the server is
 * seeded with one account holding one reminder for today. Helper extensions read the ListView rows
 * and the GridView day dots. New reminders are added through RemindAddContentActivity, and its
 * result is handed back to the week screen by hand. The server's own reminder list is read through
 * its admin endpoint. The answer and hold helpers set or hold back the getRemind reply, and
 * uncaughtDuring collects exceptions thrown while a late reply lands. Every test needs the sign-in
 * from @Before before openWeek.
 */
package com.pelreren.litefamily.ui.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.htstar.cnked.R
import com.pelreren.litefamily.ui.activity.function.RemindAddContentActivity
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.http.BaseHttpClient
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.view.wheelview_timer.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.htstar.cnked.RoboTestBase
import com.htstar.cnked.answer
import com.htstar.cnked.hold
import com.htstar.cnked.uncaughtDuring
import com.htstar.cnked.waitFor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate

/** The week of reminders, adding one on the wheel picker, deleting one by its swipe menu. */
@RunWith(RobolectricTestRunner::class)
class RemindScreensTest : RoboTestBase() {
    /**
     * Shared by the seed, the saved login and the admin lookup, so all three refer to the same
     * account.
     */
    private val code = "KED900001"

    @Before
    fun signIn() {
        // The week's dates, the picker and the server's "today" all follow the JVM's own zone; DateUtil's
        // shared formatter keeps the zone it was made in, so the zone is not switched here.
        val seed = File.createTempFile("seed", ".json").apply {
            // The seeded reminder is expected on day 0 at 08:30, as the first test asserts.
            writeText("""{"accounts": [{"kedDeviceSn": "$code", "phone": "13900000009", "token": "remind-token",
                "reminders": [{"title": "Blood pressure pills", "remindTime": "today 08:30:00", "type": 1}]}]}""")
        }
        // A new server is started from this seed for every test, so additions and deletions do not
        // carry over between tests.
        BackendServer.start(seed.path)
        // What the manifest's FacebookInitProvider does before the app starts (BaseActivity logs app events).
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The saved login carries the same code and token as the seed, so the screen's requests
        // are accepted for that account.
        SharedPreferencesUtils.saveLoginInfo(Gson().fromJson(
            """{"kedDeviceSn": "$code", "userLoginToken": "remind-token", "steps": 0, "isExist": "1"}""", LoginBean::class.java))
    }

    private fun openWeek(): RemindActivity {
        val activity = Robolectric.buildActivity(RemindActivity::class.java).setup().get()
        // The wait treats a non-null adapter as the sign that the week has loaded.
        waitFor("the week's reminders") { activity.findViewById<ListView>(R.id.remind_swipe_content).adapter != null }
        return activity
    }

    /**
     * Reads only the attached child views, so rows scrolled out of view are not listed.
     */
    private fun ListView.rows() = (0 until childCount).map { row ->
        val view = getChildAt(row)
        // Joins the time and the title with a space. For example, " 08:30 Blood pressure pills":
        // the leading space comes from the time view's own text.
        view.findViewById<TextView>(R.id.remind_timer).text.toString() + " " + view.findViewById<TextView>(R.id.remind_content).text
    }

    /** Taps a day of the grid and returns the rows listed for it. */
    private fun RemindActivity.showDay(day: Int): List<String> {
        val grid = findViewById<GridView>(R.id.remind_gridView)
        // Position and id both equal the day index, and day 0 is today.
        grid.performItemClick(grid.getChildAt(day), day, day.toLong())
        // 100 ms of looper time lets the list rebind to the tapped day before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return findViewById<ListView>(R.id.remind_swipe_content).rows()
    }

    /** Whether a day's cell shows the dot of a day with reminders (a fresh cell: the dots share one drawable state). */
    private fun RemindActivity.marked(day: Int): Boolean {
        val grid = findViewById<GridView>(R.id.remind_gridView)
        val dot = grid.adapter.getView(day, null, grid).findViewById<View>(R.id.remind_view).background as GradientDrawable
        // A transparent fill means no reminders, and any other colour counts as marked. The !!
        // fails if the drawable has no colour state.
        return dot.color!!.defaultColor != Color.TRANSPARENT
    }

    /**
     * Asks the server's admin endpoint for the account and returns the reminder titles in the
     * server's order.
     */
    private fun serverReminders() = JsonParser().parse(URL("http://127.0.0.1:10000/admin/account?kedDeviceSn=$code").readText())
        .asJsonObject.getAsJsonObject("data").getAsJsonArray("reminders").map { (it as JsonObject).get("title").asString }

    /** Drags a wheel up by whole items, slowly enough that it neither flings nor needs frames to settle. */
    private fun drag(wheel: WheelView, items: Int) {
        // Each wheel item is taken as one fifth of the wheel's height, so a drag of items times
        // step moves that many items.
        val step = wheel.height / 5
        val t = SystemClock.uptimeMillis()
        val x = wheel.width / 2f
        val y = wheel.height / 2f
        // All three events use the same x. The move and the release come 5 s and 10 s after the
        // press, so the release speed is close to zero.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5_000, MotionEvent.ACTION_MOVE, x, y - step * items, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10_000, MotionEvent.ACTION_UP, x, y - step * items, 0))
    }

    @Test
    fun reminderAddedForTomorrowShowsUnderTomorrowAndIsGoneAfterDelete() {
        val week = openWeek()
        // Today's date number in the first day circle.
        val today = LocalDate.now()
        // The first cell shows today's day of month padded to two digits; for example, the 5th
        // shows "05".
        assertEquals("%02d".format(today.dayOfMonth), week.findViewById<GridView>(R.id.remind_gridView).getChildAt(0).findViewById<TextView>(R.id.text_day).text.toString())
        assertEquals(listOf(" 08:30 Blood pressure pills"), week.showDay(0))
        assertEquals(emptyList<String>(), week.showDay(1))
        assertTrue(week.marked(0))
        assertFalse(week.marked(1))

        week.findViewById<View>(R.id.remind_addcontent).performClick()
        val started = shadowOf(week).nextStartedActivityForResult
        // The add screen is started for a result with request code 3. Its intent is reused below
        // so the add activity gets the same extras.
        assertEquals(3, started.requestCode)
        val add = Robolectric.buildActivity(RemindAddContentActivity::class.java, started.intent).setup().get()
        add.findViewById<EditText>(R.id.remind_conent_edit).setText("Walk with Bob")
        // This type is the one whose row icon is later checked as remind_ball.
        add.findViewById<View>(R.id.remind_image_content_type2).performClick()
        // Tomorrow on the wheels: one day on, and one month (and year) on at the end of one.
        val tomorrow = today.plusDays(1)
        drag(add.findViewById(R.id.day), 1)
        // Only the wheels whose value changes are dragged. On the last day of a month the month
        // wheel moves too, and on the last day of the year all three wheels move.
        if (tomorrow.monthValue != today.monthValue) drag(add.findViewById(R.id.month), 1)
        if (tomorrow.year != today.year) drag(add.findViewById(R.id.year), 1)
        add.findViewById<View>(R.id.base_title_image_right).performClick()
        // The add screen finishes only after the save completes, so the wait polls isFinishing.
        waitFor("the saved reminder") { add.isFinishing }
        // The two activities were built separately, so the add screen's result code and intent are
        // passed to the week screen by hand.
        shadowOf(week).receiveResult(started.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)

        val shown = week.showDay(1)
        assertEquals(1, shown.size)
        assertTrue(shown[0], shown[0].endsWith(" Walk with Bob"))
        assertTrue(week.marked(1))
        // The server keeps the seeded reminder first and the new one after it.
        assertEquals(listOf("Blood pressure pills", "Walk with Bob"), serverReminders())
        // Another visit lists it from the server, with the sport icon's type.
        val again = openWeek()
        // A second screen loads the week from the server afresh. Its day 1 rows must equal what
        // the first screen showed after adding.
        assertEquals(shown, again.showDay(1))
        val icon = again.findViewById<ListView>(R.id.remind_swipe_content).getChildAt(0).findViewById<ImageView>(R.id.remind_image)
        // createdFromResId tells which drawable resource the row icon was made from.
        assertEquals(com.zenbeno.core.R.drawable.remind_ball, shadowOf(icon.drawable).createdFromResId)

        // Swipe the row open and tap its delete item.
        val list = week.findViewById<ListView>(R.id.remind_swipe_content)
        // The row is taken from the first week screen, not the second. Its child 1 is the swipe
        // menu, and that menu's first child is the delete item.
        val row = list.getChildAt(0) as ViewGroup
        val t = SystemClock.uptimeMillis()
        val y = row.top + row.height / 2f
        // The swipe starts 10 px inside the right edge and moves left to 300 px inside it over 200
        // ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.width - 10f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.width - 300f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, list.width - 300f, y, 0))
        // 500 ms of looper time lets the menu finish opening before its delete item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val delete = (row.getChildAt(1) as ViewGroup).getChildAt(0) as TextView
        assertEquals(week.getString(com.zenbeno.core.R.string.remind_delete), delete.text.toString())
        delete.performClick()
        // The deletion goes to the server first, so the wait polls until the list adapter is
        // empty.
        waitFor("the deleted row to go") { list.adapter.count == 0 }
        assertFalse(week.marked(1))
        // After the delete, only the seeded reminder is left on the server.
        assertEquals(listOf("Blood pressure pills"), serverReminders())
    }

    @Test
    fun emptyWeekAndADayWithoutAListTakeNewReminders() {
        // The first reply lists no days at all. Day 0 must show no rows.
        answer("getRemind", """{"code":0,"msg":"ok","data":[]}""")
        assertEquals(emptyList<String>(), openWeek().showDay(0))
        // Days the server lists without their reminder lists take ones added for them.
        val days = (0L..6L).joinToString(",") { """{"date":"${LocalDate.now().plusDays(it)}"}""" }
        answer("getRemind", """{"code":0,"msg":"ok","data":[$days]}""")
        val week = openWeek()
        week.findViewById<View>(R.id.remind_addcontent).performClick()
        val started = shadowOf(week).nextStartedActivityForResult
        val add = Robolectric.buildActivity(RemindAddContentActivity::class.java, started.intent).setup().get()
        add.findViewById<EditText>(R.id.remind_conent_edit).setText("Walk with Bob")
        // No wheel is dragged, so the reminder keeps the picker's starting date, which the check
        // below expects to be day 0.
        add.findViewById<View>(R.id.base_title_image_right).performClick()
        waitFor("the saved reminder") { add.isFinishing }
        shadowOf(week).receiveResult(started.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        assertTrue(week.showDay(0).single().endsWith(" Walk with Bob"))
    }

    @Test
    fun weekAnsweredAfterLeavingIsDropped() {
        // The server holds its getRemind reply until countDown is called on the returned value.
        val answer = hold("getRemind")
        // The screen is destroyed while its week request is still waiting for an answer.
        Robolectric.buildActivity(RemindActivity::class.java).setup().pause().stop().destroy()
        assertEquals(emptyList<Throwable>(), uncaughtDuring {
            answer.countDown()
            // Waits until the HTTP client reports no running calls, which means the held reply has
            // been delivered.
            waitFor("the week's answer") { BaseHttpClient.getInstance().dispatcher.runningCallsCount() == 0 }
            // Runs whatever the late reply posted to the main thread. uncaughtDuring must collect
            // no exceptions.
            shadowOf(Looper.getMainLooper()).idle()
        })
    }

    @Test
    fun emptyTitleIsRefused() {
        val add = Robolectric.buildActivity(RemindAddContentActivity::class.java).setup().get()
        // A title of only spaces must be refused just like an empty one. The screen shows the
        // setting_remind_content toast, stays open and sends nothing to the server.
        add.findViewById<EditText>(R.id.remind_conent_edit).setText("   ")
        add.findViewById<View>(R.id.base_title_image_right).performClick()
        assertEquals(add.getString(com.zenbeno.core.R.string.setting_remind_content), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertEquals(listOf("Blood pressure pills"), serverReminders())
    }
}
