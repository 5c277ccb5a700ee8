/*
 * Shows a temperature history screen with day, month and year tabs, a selected day that can be
 * stepped or picked, and a line chart with min, max and average figures. The mutable date and the
 * tabIndex field are shared state: the tab buttons, arrows and calendar picker change them and
 * then go through updateCalendar, which writes the header and calls updateData. updateData asks
 * HealthDataHelper for readings of the selected tab, then fills the summary fields and the chart
 * on the UI thread. tabIndex must be set before a reload, because updateData and the chart builder
 * both read it.
 */
package com.zenbeno.bracelet

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeno.bracelet.bean.TempValueBean
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.view.DrawLine
import com.zenbeno.bracelet.view.LineChartDataSet
import com.zenbeno.bracelet.view.LineChartView
import java.util.Calendar
import java.util.Calendar.getInstance
import kotlin.ranges.coerceAtLeast

class TemperatureDetailActivity : BleBaseActivity() {
    /**
     * Selected tab; sent to HealthDataHelper.getTemperature as its string form and read again when
     * the result is drawn.
     */
    private var tabIndex = TAB_DAY

    /**
     * Day chosen on the day tab; the arrows and the picker change this one instance in place.
     */
    private val date: Calendar = getInstance()
    /**
     * Today's formatted text, taken once when the activity is created; updateCalendar hides the
     * forward arrow when the header shows this text.
     */
    private val currentDay = dateFormat.format(date.time)


    override fun setContentViewId(): Int {
        return R.layout.activity_temperature_detail
    }

    override fun initView() {
        updateTitle(getString(R.string.temperature))
        findViewById<CalendarView>(R.id.calendarView).visibility = View.INVISIBLE
        // Writes the header for today, sets the arrow visibility and starts the first data load.
        updateCalendar(date)
        initListener()
    }

    private fun initListener() {
        // Only stops the spinner; a pull does not reload any data.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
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
        // Shifts the shared date by one day, reloads, and keeps the hidden picker in step so it
        // opens on the same day.
        findViewById<ImageView>(R.id.beforeDay).setOnClickListener {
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
            // The picker opens only on the day tab, and only if it is not already shown.
            if (tabIndex == TAB_DAY && findViewById<CalendarView>(R.id.calendarView).isShown.not()) {
                findViewById<CalendarView>(R.id.calendarView).visibility = View.VISIBLE
            }
        }
        // The picker's month is zero-based, like Calendar's, so it is passed to date.set
        // unchanged.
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
        findViewById<Button>(R.id.toTest).setOnClickListener {
            startActivity(Intent(this, ManualTempActivity::class.java))
        }
    }


    private fun updateTab(index: Int, btn: Button) {
        // Must come before updateDateBtn, which reloads the data, so the request and the drawing
        // use the new tab.
        tabIndex = index
        updateDateBtn(tabIndex == TAB_DAY)
        // All three buttons are reset to white before the clicked one is highlighted, so exactly
        // one stays blue.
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
        // The text is compared with the text, not with the time, so any time on today's date hides
        // the forward arrow.
        if (findViewById<TextView>(R.id.currentTime).text.toString() == currentDay) {
            findViewById<ImageView>(R.id.afterDay).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.afterDay).visibility = View.VISIBLE
        }
        updateData(calendar)
    }

    private fun updateData(calendar: Calendar) {
        startLoading()
        // The callback may come from another thread, so all view updates are posted with
        // runOnUiThread.
        HealthDataHelper.getTemperature(calendar, tabIndex.toString()) { bean ->
            runOnUiThread {
                stopLoading()
                bean?.let {
                    bean.info?.let {
                        findViewById<TextView>(R.id.minPressure).text = it.min ?: "--"
                        findViewById<TextView>(R.id.maxPressure).text = it.max ?: "--"
                        findViewById<TextView>(R.id.avgPressure).text = it.avg ?: "--"
                    }
                    // A result without info shows dashes; a null result leaves the previous
                    // figures as they were.
                    if (bean.info == null) {
                        findViewById<TextView>(R.id.minPressure).text = "--"
                        findViewById<TextView>(R.id.maxPressure).text = "--"
                        findViewById<TextView>(R.id.avgPressure).text = "--"
                    }
                }
                // Runs even when bean is null, so the chart is rebuilt empty rather than keeping
                // stale points.
                updateTemperatureView(bean?.list)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateTemperatureView(list: List<TempValueBean>?) {
        // Starts at 0, so missing or non-positive readings leave the chart scale sized for 0.
        var maxColumnValue = 0f
        val pointList = arrayListOf<Pair<Float, Float>>()
        val rowIndexList = arrayListOf<Pair<Float, String>>()
        val drawLines = arrayListOf<DrawLine>()
        list?.let {
            // Non-day tabs label every 5th entry (indexes 0, 5, 10…); the year tab labels every
            // entry.
            var step = 5
            if (tabIndex == TAB_YEAR) {
                step = 1
            }
            for ((index, bean) in list.withIndex()) {
                if (tabIndex != TAB_DAY) {
                    // The position is scaled to 0..1 by the last index. For example, with 31
                    // entries, index 15 maps to 0.5; a single entry sits at 0.
                    pointList.add(Pair(listIndexToPosition(index, list.size), (bean.temperature?.toFloat() ?: 0f)))
                } else {
                    // Day points are placed by their time of day, not by list position; a null
                    // temperature is drawn as 0.
                    pointList.add(Pair(hmsToIndex(bean.time), (bean.temperature?.toFloat() ?: 0f)))
                }
                // Day labels are not taken from the data; generateDayIndex fills them after the
                // loop.
                if (index % step == 0 && tabIndex != TAB_DAY) {
                    rowIndexList.add(Pair(listIndexToPosition(index, list.size), getRowTime(bean.time)))
                }
                maxColumnValue = maxColumnValue.coerceAtLeast(bean.temperature?.toFloat() ?: 0f)
            }
            if (tabIndex == TAB_DAY) {
                generateDayIndex(rowIndexList)
            }
            // With an empty list no line is added, and the chart gets an empty line set.
            if (pointList.isNotEmpty()) {
                drawLines.add(
                    DrawLine(
                        pointList.toTypedArray(), intArrayOf(0xFFFFD973.toInt(), 0x00FFD973)
                    )
                )
            }
        }
        // On month and year tabs the header is replaced by the span of the returned entries, with
        // dots turned into dashes.
        if (list != null && tabIndex != TAB_DAY) {
            findViewById<TextView>(R.id.currentTime).text = if (list.isNotEmpty()) {
                if (tabIndex == TAB_MONTH) {
                    (getInstance().get(Calendar.YEAR).toString() + "-" + list[0].time + "~" + getInstance().get(
                        Calendar.YEAR
                    )
                        .toString() + "-" + list[list.size - 1].time).replace(
                        '.',
                        '-'
                    )
                } else {
                    // On the year tab the span ends in the current year and starts in the
                    // previous one only when its first month comes after its last.
                    val date = getInstance()
                    // The times are compared as strings; for example, first "08" and last "07"
                    // gives "08" > "07", so the span starts in the previous year.
                    if (list[0].time > list[list.size - 1].time) date.add(Calendar.YEAR, -1)
                    (date.get(Calendar.YEAR)
                        .toString() + "-" + list[0].time + "~" + getInstance().get(Calendar.YEAR)
                        .toString() + "-" + list[list.size - 1].time).replace('.', '-')
                }
            } else {
                "----/--/-- ~ ----/--/--"
            }
        }
        // getColumnMaxValue turns the largest reading into the axis values; the first and sixth
        // entries are used as the chart's lower and upper bounds.
        findViewById<LineChartView>(R.id.viewRing).updateDataSet {
            HealthDataHelper.getColumnMaxValue(maxColumnValue).let {
                LineChartDataSet(
                    rowIndexList, true, it, drawLines, minValue = it[0], maxValue = it[5]
                )
            }
        }
    }

    private fun getRowTime(time: String?): String {
        // Null or empty times give an empty label.
        if (time.isNullOrEmpty()) return ""
        var rowTime: String = time
        // On the day tab the value is read as an hour and formatted with hourFormat; if it is not
        // a number, the raw text is kept.
        if (tabIndex == TAB_DAY) {
            rowTime = try {
                getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, time.toInt())
                }.let {
                    hourFormat.format(it.time)
                }
            } catch (e: Exception) {
                time
            }
        }
        return rowTime
    }

    private fun updateDateBtn(isShow: Boolean) {
        // On the day tab the back arrow returns and the selected day is reloaded; updateCalendar
        // decides whether the forward arrow shows.
        if (isShow) {
            findViewById<ImageView>(R.id.beforeDay).visibility = View.VISIBLE
            updateCalendar(date)
        } else {
            findViewById<ImageView>(R.id.beforeDay).visibility = View.GONE
            findViewById<ImageView>(R.id.afterDay).visibility = View.GONE
            // Other tabs always load from the current moment, not the selected day. Today's text
            // matches currentDay, so updateCalendar keeps the forward arrow hidden as long as the
            // day has not changed since creation.
            updateCalendar(getInstance())
        }
    }
}
