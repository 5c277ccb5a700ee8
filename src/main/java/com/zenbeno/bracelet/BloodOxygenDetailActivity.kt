/*
 * Shows a blood-oxygen history screen with day, month and year tabs, a date header, min, max and
 * average readings, and a line chart fed by HealthDataHelper.getOxygen. The mutable date calendar
 * and tabIndex are the shared state. Every navigation path (arrows, calendar picker, tab switch)
 * ends in updateCalendar, which rewrites the header, toggles the forward arrow and calls
 * updateData. The callback of updateData fills the summary and passes the list to
 * updateOxygenView. Month and year tabs query from the current moment instead of the chosen date,
 * and updateOxygenView then overwrites the header with the range the returned data covers.
 */
package com.zenbeno.bracelet

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeno.bracelet.bean.OxygenValueBean
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.view.DrawLine
import com.zenbeno.bracelet.view.LineChartDataSet
import com.zenbeno.bracelet.view.LineChartView
import java.util.Calendar

class BloodOxygenDetailActivity : BleBaseActivity() {

    /**
     * Selects how the chart is laid out, and its string form is also sent to getOxygen as the
     * query kind.
     */
    private var tabIndex = TAB_DAY
    private val date = Calendar.getInstance()
    /**
     * Fixed when the activity is created, so the forward arrow stops at the day the screen was
     * opened, not at a later midnight.
     */
    private val currentDay = dateFormat.format(date.time)

    override fun setContentViewId(): Int {
        return R.layout.activity_blood_oxygen
    }

    override fun initView() {
        updateTitle(getString(R.string.oxygen))
        // The picker starts hidden and opens only from a header tap on the day tab.
        findViewById<CalendarView>(R.id.calendarView).visibility = View.INVISIBLE
        updateCalendar(date)
        // Listeners are attached after the first load has already been started by updateCalendar.
        initListener()
    }

    private fun initListener() {
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // The pull gesture is cleared at once and reloads nothing.
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }
        findViewById<Button>(R.id.dayTab).setOnClickListener {
            updateTab(TAB_DAY, it as Button)
        }
        findViewById<Button>(R.id.monthTab).setOnClickListener {
            updateTab(TAB_MONTH, it as Button)
        }
        findViewById<Button>(R.id.yearTab).setOnClickListener {
            updateTab(TAB_YEAR, it as Button)
        }

        findViewById<ImageView>(R.id.beforeDay).setOnClickListener {
            // Moving the day also moves the picker, so reopening it shows the same day as the
            // header.
            date.add(Calendar.DATE, -1)
            updateCalendar(date)
            findViewById<CalendarView>(R.id.calendarView).date = date.timeInMillis
        }
        findViewById<ImageView>(R.id.afterDay).setOnClickListener {
            date.add(Calendar.DATE, 1)
            updateCalendar(date)
            findViewById<CalendarView>(R.id.calendarView).date = date.timeInMillis
        }
        findViewById<TextView>(R.id.currentTime).setOnClickListener {
            if (tabIndex == TAB_DAY && !findViewById<CalendarView>(R.id.calendarView).isShown) {
                findViewById<CalendarView>(R.id.calendarView).visibility = View.VISIBLE
            }
        }
        // CalendarView and Calendar.set both count months from zero, so month passes through
        // without adjustment.
        findViewById<CalendarView>(R.id.calendarView).setOnDateChangeListener { view, year, month, dayOfMonth ->
            date.set(year, month, dayOfMonth)
            updateCalendar(date)
            findViewById<CalendarView>(R.id.calendarView).visibility = View.INVISIBLE
        }
        findViewById<View>(R.id.bgView).setOnClickListener {
            if (findViewById<CalendarView>(R.id.calendarView).isShown) {
                findViewById<CalendarView>(R.id.calendarView).visibility = View.INVISIBLE
            }
        }
        findViewById<Button>(R.id.toTest).setOnClickListener{
            startActivity(Intent(this,ManualOxygenActivity::class.java))
        }
    }

    private fun updateTab(index: Int, btn: Button) {
        tabIndex = index
        // updateDateBtn reloads data for the new tab, so tabIndex must be set before it runs.
        updateDateBtn(tabIndex == TAB_DAY)
        // All three tabs are reset to the unselected style, then only the tapped button is
        // highlighted.
        findViewById<Button>(R.id.dayTab).setBackgroundResource(R.drawable.bg_radius_20_button_white)
        findViewById<Button>(R.id.dayTab).setTextColor(resources.getColor(R.color.black))
        findViewById<Button>(R.id.monthTab).setBackgroundResource(R.drawable.bg_radius_20_button_white)
        findViewById<Button>(R.id.monthTab).setTextColor(resources.getColor(R.color.black))
        findViewById<Button>(R.id.yearTab).setBackgroundResource(R.drawable.bg_radius_20_button_white)
        findViewById<Button>(R.id.yearTab).setTextColor(resources.getColor(R.color.black))
        btn.setBackgroundResource(R.drawable.bg_radius_20_button_blue)
        btn.setTextColor(resources.getColor(R.color.white))
        if (findViewById<CalendarView>(R.id.calendarView).isShown) {
            findViewById<CalendarView>(R.id.calendarView).visibility = View.INVISIBLE
        }
    }

    private fun updateCalendar(calendar: Calendar) {
        findViewById<TextView>(R.id.currentTime).text = dateFormat.format(calendar.time)
        // Compares formatted strings, so any two times on the same formatted day count as today.
        if (findViewById<TextView>(R.id.currentTime).text.toString() == currentDay) {
            findViewById<ImageView>(R.id.afterDay).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.afterDay).visibility = View.VISIBLE
        }
        updateData(calendar)
    }

    private fun updateData(calendar: Calendar) {
        startLoading()
        // The callback may arrive off the main thread, hence runOnUiThread before touching views.
        HealthDataHelper.getOxygen(calendar, tabIndex.toString()) {
            runOnUiThread {
                stopLoading()
                // On a null result the summary keeps its previous text, while the chart is still
                // cleared below.
                if (it != null) {
                    if (it.info != null) {
                        findViewById<TextView>(R.id.minPressure).text = it.info.min ?: "--"
                        findViewById<TextView>(R.id.maxPressure).text = it.info.max ?: "--"
                        findViewById<TextView>(R.id.avgPressure).text = it.info.avg ?: "--"
                    }
                    if (it.info == null) {
                        findViewById<TextView>(R.id.minPressure).text = "--"
                        findViewById<TextView>(R.id.maxPressure).text = "--"
                        findViewById<TextView>(R.id.avgPressure).text = "--"
                    }
                }
                // Runs even for a null result, so the chart and its labels are rebuilt as empty.
                updateOxygenView(it?.list)
            }
        }
    }

    fun updateOxygenView(list: List<OxygenValueBean>?) {
        var rowData = list?.mapIndexed { index, oxygenValueBean ->
            if (tabIndex != TAB_DAY) {
                // Month and year points are spread evenly over 0..1 by position, ignoring their
                // time; with 5 points, index 2 maps to 0.5, and a single point sits at 0.
                listIndexToPosition(index, list.size) to oxygenValueBean.spo.toFloat()
            } else {
                // Day points are placed by their own time rather than by list position.
                hmsToIndex(oxygenValueBean.time) to oxygenValueBean.spo.toFloat()
            }
        } ?: arrayListOf()

        // The y scale is built from the largest reading; readings 95 and 98 give 98, and a null or
        // empty list gives 0.
        var rowValue = list?.map { it.spo.toFloat() }?.maxOrNull()?.coerceAtLeast(0f) ?: 0f
        var markIndex = ArrayList<Pair<Float, String>>()
        var linesData = ArrayList<DrawLine>()

        if (list != null) {
            // month view labels every 5th point, year view every point
            val interval = if (tabIndex == TAB_YEAR) 1 else 5
            list.forEachIndexed { index, oxygenValueBean ->
                if (tabIndex != TAB_DAY) {
                    if (index % interval == 0) {
                        markIndex.add(
                            listIndexToPosition(index, list.size) to getRowTime(
                                oxygenValueBean.time
                            )
                        )
                    }
                }
            }
            if (tabIndex == TAB_DAY)
                // For the day tab markIndex is still empty here, so its axis labels come from
                // generateDayIndex alone.
                generateDayIndex(markIndex)
            if (rowData.isNotEmpty()) {
                // 0xffffd973L is a Long literal because it exceeds Int range, so toInt keeps its
                // bits as a signed Int.
                linesData.add(
                    DrawLine(
                        rowData.toTypedArray(), intArrayOf(
                            0xffffd973L.toInt(),
                            0x00ffd973
                        )
                    )
                )
            }
        }
        if (list != null) {
            if (tabIndex != TAB_DAY) {
                // Non-day tabs replace the header date with the span of the returned data, or with
                // dashes when it is empty.
                findViewById<TextView>(R.id.currentTime).text = if (list.isNotEmpty()) {
                    // Both ends use the current year; with current year Y, first time "a.b" and
                    // last time "c.d", the header becomes "Y-a-b~Y-c-d".
                    if (tabIndex == TAB_MONTH)
                        "${Calendar.getInstance()[Calendar.YEAR]}-${list[0].time}~${Calendar.getInstance()[Calendar.YEAR]}-${list[list.size - 1].time}".replace(
                            '.', '-'
                        )
                    else {
                        // The year range ends in the current year and starts in the previous one
                        // only when its first month comes after its last.
                        // Times have '.' replaced with '-', so "a.b" becomes "a-b".
                        Calendar.getInstance().let {
                            if (list[0].time > list[list.size - 1].time) it.add(Calendar.YEAR, -1)
                            "${it[Calendar.YEAR]}-${list[0].time}~${Calendar.getInstance()[Calendar.YEAR]}-${list[list.size - 1].time}".replace(
                                '.', '-'
                            )
                        }
                    }
                } else {
                    "----/--/-- ~ ----/--/--"
                }
            }
        }
        findViewById<LineChartView>(R.id.viewRing).updateDataSet {
            // Indices 0 and 5 are read as the axis bounds, so the scale returned here must have at
            // least six entries.
            val columnMax = HealthDataHelper.getColumnMaxValue(rowValue)
            LineChartDataSet(
                markIndex, isHasYTag = true, columnMax, linesData,
                minValue = columnMax[0], maxValue = columnMax[5]
            )
        }
    }

    /**
     * An empty time yields an empty label, and month or year times are shown exactly as received.
     */
    private fun getRowTime(time: String): String {
        return if (time.isEmpty()) {
            ""
        } else {
            if (tabIndex != TAB_DAY) {
                time
            } else {
                try {
                    Calendar.getInstance().let {
                        // Day times are read as an hour number and formatted through hourFormat;
                        // "7" becomes hour 7 of today.
                        it[Calendar.HOUR_OF_DAY] = time.toInt()
                        hourFormat.format(it.time)
                    }
                } catch (e: Exception) {
                    // A time that is not an integer falls back to the raw string instead of
                    // failing.
                    time
                }
            }
        }
    }

    private fun updateDateBtn(isShow: Boolean) {
        if (isShow) {
            // Restores the day view for the kept date, which month and year tabs leave untouched.
            findViewById<ImageView>(R.id.beforeDay).visibility = View.VISIBLE
            updateCalendar(date)
        } else {
            // Both arrows are hidden because month and year views do not step through days.
            findViewById<ImageView>(R.id.beforeDay).visibility = View.GONE
            findViewById<ImageView>(R.id.afterDay).visibility = View.GONE
            // Loads from the current moment while leaving date unchanged, so switching back to the
            // day tab returns to the day chosen before.
            updateCalendar(Calendar.getInstance())
        }
    }
}
