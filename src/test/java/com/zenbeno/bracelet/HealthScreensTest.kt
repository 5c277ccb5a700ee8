/*
 * Checks the health screens against the demo seed loaded by HealthTestBase and the bracelet
 * readings in its state file. The overview mixes bracelet steps with server readings, the detail
 * screens show day, month and year figures, and the sport list expands its months. Each test opens
 * a screen, waits until a TextView shows an expected text, sometimes idles a few seconds so later
 * updates land, and then asserts. reseed restarts the backend on a rewritten copy of the seed, and
 * xs reads a chart's private data set by reflection to check where points are drawn.
 */
package com.zenbeno.bracelet

import com.htstar.cnked.waitFor
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe
import com.zenbeno.bracelet.view.LineChartDataSet
import com.zenbeno.bracelet.view.LineChartView
import com.zenbeno.core.bracelet.BraceletHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The health screens show the account's data from the server and the bracelet's steps. */
class HealthScreensTest : HealthTestBase() {

    @Test
    fun overviewShowsTheLatestReadingsAndTheBraceletSteps() {
        val page = open(HealthPageActivity::class.java)
        waitFor("the overview") { page.text(R.id.sleepTime).isNotEmpty() }
        // Advancing three seconds lets delayed updates run, so a later value overwriting the first
        // would be caught by the assertion.
        idle(3)
        // 4321 is the bracelet's totalStepCount and /8000 the saved goal; 125/78 and 98 differ
        // from the bracelet's 121/79 and 97, so pressure and oxygen come from the server.
        assertEquals(listOf("4321", "/8000", "115", "2.40", "75.0", "125", "78", "06:50", "98", "2.10", "36.6"),
            listOf(R.id.stepValue, R.id.totalStep, R.id.calValue, R.id.distanceValue, R.id.avgHeart, R.id.maxPressure,
                R.id.minPressure, R.id.sleepTime, R.id.oxygenValue, R.id.sportDis, R.id.tempValue).map { page.text(it) })
    }

    @Test
    fun stepDetailShowsADayAndTheMonthSum() {
        val steps = open(StepDetailActivity::class.java)
        steps.findViewById<View>(R.id.beforeDay).performClick()
        // Yesterday is recognised by its calories; its 5100 steps are checked next, and the month
        // tab must then sum to 8600.
        waitFor("yesterday") { steps.text(R.id.calValue) == "170" }
        idle(3)
        assertEquals("5100", steps.text(R.id.stepValue))
        steps.findViewById<View>(R.id.monthTab).performClick()
        waitFor("the month") { steps.text(R.id.totalStepValue) == "8600" }
        assertEquals(View.VISIBLE, steps.findViewById<View>(R.id.monthStepGroup).visibility)
    }

    @Test
    fun stepDetailShowsTodaysStepsFromTheServerWhileTheBraceletIsAway() {
        // With the bracelet disconnected, today's 3500 steps come from the server instead of the
        // bracelet's 4321.
        BluetoothLe.getDefault().disconnect()
        waitFor("the bracelet gone") { !BraceletHelper.isConnected() }
        val steps = open(StepDetailActivity::class.java)
        waitFor("today") { steps.text(R.id.calValue) == "115" }
        idle(3)
        assertEquals("3500", steps.text(R.id.stepValue))
    }

    /** Restarts the backend on the demo seed as [change] rewrites it. */
    private fun reseed(change: (String) -> String) = BackendServer.start(File.createTempFile("seed", ".json")
        .apply { writeText(change(File("stubs/server/seed-demo.json").readText())) }.path)

    /** The x positions of the chart's points and labels. */
    private fun LineChartView.xs() = (LineChartView::class.java.getDeclaredField("dataSet").apply { isAccessible = true }
        .get(this) as LineChartDataSet).run { lineList.flatMap { it.points.map { p -> p.first } } + dataText.map { it.first } }

    @Test
    fun monthAndYearChartsPlaceALoneReadingAtTheirStart() {
        // All of the demo readings on today: one point in each month and year chart.
        reseed { it.replace("today-1 20:00:00", "today 20:00:00") }
        // Each screen is checked on its month tab and then on its year tab, in that order.
        for (type in listOf(HeartDetailActivity::class.java, BloodOxygenDetailActivity::class.java,
                PressureDetailActivity::class.java, TemperatureDetailActivity::class.java)) {
            val screen = open(type)
            var label = screen.text(R.id.currentTime)
            for (tab in listOf(R.id.monthTab, R.id.yearTab)) {
                screen.findViewById<View>(tab).performClick()
                // A range label such as yyyy-MM~yyyy-MM has 15 characters; requiring more than 10
                // and a change from the previous label waits until the new tab's range has loaded.
                waitFor("the range after $label on ${type.simpleName}") {
                    screen.text(R.id.currentTime).let { it.length > 10 && it != label }
                }
                label = screen.text(R.id.currentTime)
                // setOf(0f) means every x, of points and labels alike, is 0: the lone reading is
                // placed at the chart's start.
                assertEquals("$label on ${type.simpleName}", setOf(0f), screen.findViewById<LineChartView>(R.id.viewRing).xs().toSet())
            }
        }
    }

    @Test
    fun heartDetailReloadsTheShownTabOnReturn() {
        val controller = Robolectric.buildActivity(HeartDetailActivity::class.java).setup()
        val heart = controller.get()
        heart.findViewById<View>(R.id.beforeDay).performClick()
        waitFor("yesterday") { heart.text(R.id.avgHeart) == "71" }
        heart.findViewById<View>(R.id.monthTab).performClick()
        waitFor("the month") { heart.text(R.id.currentTime).length > 10 }
        val month = heart.text(R.id.currentTime)
        // Pause, stop, restart and resume keep the same activity, and the label must show the
        // month again, not a day.
        controller.pause().stop().restart().resume()
        // afterDay is hidden on the month tab, so right after resuming the month tab is still
        // selected.
        assertEquals(View.GONE, heart.findViewById<View>(R.id.afterDay).visibility)
        waitFor("the month again") { heart.text(R.id.currentTime).length > 10 }
        assertEquals(month, heart.text(R.id.currentTime))
    }

    @Test
    fun detailScreensShowTheDayFigures() {
        val heart = open(HeartDetailActivity::class.java)
        waitFor("the heart rates") { heart.text(R.id.avgHeart) == "72" }
        // Today's heart rates run from a minimum of 68 to a maximum of 75 around the average of
        // 72.
        assertEquals("68 75", heart.text(R.id.minHeart) + " " + heart.text(R.id.maxHeart))
        val blood = open(PressureDetailActivity::class.java)
        waitFor("the blood pressure") { blood.text(R.id.maxPressure) == "125/78" }
        val oxygen = open(BloodOxygenDetailActivity::class.java)
        waitFor("the SpO2") { oxygen.text(R.id.maxPressure) == "98" }
        val temperature = open(TemperatureDetailActivity::class.java)
        waitFor("the temperature") { temperature.text(R.id.avgPressure) == "36.6" }
        val sleep = open(SleepDetailActivity::class.java)
        val parts = listOf(R.id.deepValue, R.id.shallowValue, R.id.awakeValue, R.id.remValue, R.id.totalSleepValue)
        waitFor("the night") { sleep.text(R.id.totalSleepValue).isNotEmpty() }
        // deep 02:30, shallow 04:00 and awake 00:20 add up to the 06:50 total; the empty REM part
        // shows as --:--.
        assertEquals("02:30 04:00 00:20 --:-- 06:50", parts.joinToString(" ") { sleep.text(it) })
        // The night before had light sleep and REM only.
        sleep.findViewById<View>(R.id.beforeDay).performClick()
        waitFor("the night before") { sleep.text(R.id.totalSleepValue) == "05:45" }
        // For the night before, shallow 05:00 plus REM 00:45 give the 05:45 total.
        assertEquals("--:-- 05:00 --:-- 00:45 05:45", parts.joinToString(" ") { sleep.text(it) })
    }

    @Test
    fun sportMonthOfMoreThanADayShowsAllItsHours() {
        // A timeLength of 90000 seconds is 25 hours, which must show as 25:00:00 rather than
        // wrapping at a day.
        reseed { it.replace("\"timeLength\": 1500", "\"timeLength\": 90000") }
        val list = open(SportDetailActivity::class.java).findViewById<RecyclerView>(R.id.sportList)
        waitFor("the months") { list.adapter != null }
        // Robolectric does not lay the list out by itself; a measure and layout pass creates the
        // view holders that findViewHolderForAdapterPosition returns.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("25:00:00", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.timeValue).text.toString())
    }

    @Test
    fun yearTabsStartLastYearOnlyWhenTheFirstMonthComesAfterTheLast() {
        // Of the demo data the step chart shows the twelve months up to this one, heart rate and
        // SpO2 yesterday's and today's month, blood pressure and temperature today's.
        val yearAgo = Calendar.getInstance().apply { add(Calendar.MONTH, -11) }.time
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time
        // range joins the start month, a separator and the current month; the heart-rate screen
        // uses dots and a hyphen, the others hyphens and a tilde.
        fun range(from: Date, dot: String = "-", to: String = "~") =
            SimpleDateFormat("yyyy${dot}MM").run { format(from) + to + format(Date()) }
        for ((type, label) in listOf(StepDetailActivity::class.java to range(yearAgo), HeartDetailActivity::class.java to
                range(yesterday, ".", "-"), PressureDetailActivity::class.java to range(Date()),
                BloodOxygenDetailActivity::class.java to range(yesterday), TemperatureDetailActivity::class.java to range(Date()))) {
            val screen = open(type)
            screen.findViewById<View>(R.id.yearTab).performClick()
            // Heart rate's range starts at yesterday's month, so it spans two months only on the
            // first day of a month.
            waitFor("$label on ${type.simpleName}") { screen.text(R.id.currentTime) == label }
        }
    }

    @Test
    fun sportRecordsExpandAMonthToItsDays() {
        val list = open(SportDetailActivity::class.java).findViewById<RecyclerView>(R.id.sportList)
        waitFor("the months") { list.adapter != null }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The demo sport records fall in one month, shown as a single row until it is clicked.
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The clicked month expands with its days below it, the first at position 1.
        val day = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2.10km 130Kcal", day.findViewById<TextView>(R.id.stepValue).text.toString() + " " + day.findViewById<TextView>(R.id.calValue).text)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A second click collapses the list back to the month row.
        assertEquals(1, list.adapter!!.itemCount)
    }
}
