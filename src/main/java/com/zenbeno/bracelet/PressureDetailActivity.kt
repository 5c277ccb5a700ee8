/*
 * Shows blood pressure figures and a two-line chart for a day, month or year tab. Every reload
 * goes through updateCalendar, then updateData, then HealthDataHelper.getBlood, and the callback
 * fills the max, min and average labels before updatePressureView builds the chart. The tab, the
 * shared date and the calendar picker all feed that path. Tab clicks run updateTab, then
 * updateDateBtn, then updateCalendar. The day tab loads the stored date, and the other tabs load
 * the current time. The arrow buttons and the picker change date in place and then reload.
 */
package com.zenbeno.bracelet

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Button

import com.zenbeno.bracelet.bean.BloodValueBean
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.view.DrawLine
import com.zenbeno.bracelet.view.LineChartDataSet

import kotlinx.android.synthetic.main.activity_pressure_detail.*

import java.util.Calendar

class PressureDetailActivity : BleBaseActivity() {
    override fun setContentViewId(): Int {
        return R.layout.activity_pressure_detail
    }

    private var tabIndex: Int = TAB_DAY
    private val date: Calendar = Calendar.getInstance()
    /**
     * Formatted once when the activity is created. afterDay is hidden only when the shown text
     * equals this string, so forward stepping stops at that day.
     */
    private val currentDay = dateFormat.format(date.time)

    override fun initView() {

        updateTitle(getString(R.string.pressure_title))

        // The picker stays hidden until currentTime is tapped on the day tab.
        calendarView.visibility = View.INVISIBLE

        updateCalendar(date)

        initListener()
    }

    private fun updateCalendar(calendar: Calendar) {
        currentTime.text = dateFormat.format(calendar.time)
        // Compares formatted text, so any time on the same day counts as a match.
        if (currentTime.text.toString() == currentDay) {
            afterDay.visibility = View.GONE
        } else {
            afterDay.visibility = View.VISIBLE
        }
        updateData(calendar)
    }

    private fun updateData(calendar: Calendar) {
        startLoading()
        // The tab index is sent as its decimal string. The callback is wrapped in runOnUiThread
        // because it touches views.
        HealthDataHelper.getBlood(calendar, "$tabIndex") { value ->
            runOnUiThread {
                stopLoading()
                // On a null result the three labels keep their old text, but the chart is still
                // rebuilt from a null list.
                if (value != null) {
                    maxPressure.text = "${value.max?.let { "${it.systolic}/${it.diastolic}" } ?: "--/--"}"
                    minPressure.text = "${value.min?.let { "${it.systolic}/${it.diastolic}" } ?: "--/--"}"
                    avgPressure.text = "${value.avg?.let { "${it.systolic}/${it.diastolic}" } ?: "--/--"}"
                }
                updatePressureView(value?.list)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun updatePressureView(list: List<BloodValueBean>?) {
        // Only systolic values raise this, starting from 0, so an empty or null list gives an axis
        // based on 0.
        var maxValue = 0f
        val diastolicPoints = ArrayList<Pair<Float, Float>>()    //舒张压
        val systolicPoints = ArrayList<Pair<Float, Float>>()    //收缩压
        val rowIndexList = ArrayList<Pair<Float, String>>()
        val drawLines = ArrayList<DrawLine>()
        list?.also {
            // On the month tab every fifth point gets an x label, and on the year tab every point
            // does. Day-tab labels come from generateDayIndex instead.
            val step = if (tabIndex == TAB_YEAR) 1 else 5
            for ((index, value) in it.withIndex()) {
                if (tabIndex != TAB_DAY) {
                    // Spreads points evenly over 0..1; with 31 points, index 5 maps to 5/30 ≈
                    // 0.167; a single point sits at 0.
                    diastolicPoints.add(listIndexToPosition(index, list.size) to value.diastolic.toFloat())
                    systolicPoints.add(listIndexToPosition(index, list.size) to value.systolic.toFloat())
                } else {
                    // The day tab places points by the time of the reading via hmsToIndex, not by
                    // list position.
                    diastolicPoints.add(hmsToIndex(value.time) to value.diastolic.toFloat())
                    systolicPoints.add(hmsToIndex(value.time) to value.systolic.toFloat())
                }
                // With step 5, indices 0, 5, 10 and so on get labels.
                if (index % step == 0 && tabIndex != TAB_DAY) {
                    rowIndexList.add(listIndexToPosition(index, list.size) to getRowTime(value.time))
                }
                maxValue = maxValue.coerceAtLeast(value.systolic.toFloat())
            }
            if (tabIndex == TAB_DAY) {
                generateDayIndex(rowIndexList)
            }
            if (diastolicPoints.isNotEmpty()) {
                // The second colour is the same RGB written without an alpha byte, so its alpha is
                // 0.
                drawLines.add(DrawLine(diastolicPoints.toTypedArray(), intArrayOf(0xFF9686B8.toInt(), 0x9686B8)))
            }
            if (systolicPoints.isNotEmpty()) {
                drawLines.add(DrawLine(systolicPoints.toTypedArray(), intArrayOf(0xFFFFD973.toInt(), 0xFFD973)))
            }
        }
        if (list != null) {
            // The day tab keeps the date set by updateCalendar; the other tabs replace it with the
            // span of the data. The year tab starts that span in the previous year only when its
            // first month comes after its last.
            if (tabIndex != TAB_DAY) {
                currentTime.text = if (list.isNotEmpty()) {
                    // The month tab writes the current year on both ends. The year-tab check below
                    // compares the time strings as text. Any '.' in the result becomes '-'.
                    if (tabIndex == TAB_MONTH) {
                        ("${Calendar.getInstance().get(Calendar.YEAR)}-" +
                                "${list[0].time}~${Calendar.getInstance()[Calendar.YEAR]}-" +
                                "${list[list.size - 1].time}")
                                    .replace('.', '-')
                    } else {
                        ("${Calendar.getInstance().let { if (list[0].time > list[list.size - 1].time) it.add(Calendar.YEAR, -1); it[Calendar.YEAR] }}-" +
                                "${list[0].time}~${Calendar.getInstance()[Calendar.YEAR]}-" +
                                "${list[list.size - 1].time}")
                                    .replace('.', '-')
                    }
                } else {
                    "----/--/-- ~ ----/--/--"
                }
            }
        }
        viewRing.updateDataSet {
            // The axis range is taken from entries 0 and 5 of the returned values. This local
            // maxValue shadows the outer one.
            val columnMaxValue = HealthDataHelper.getColumnMaxValue(maxValue)
            val maxValue = columnMaxValue[5]
            val minValue = columnMaxValue[0]
            return@updateDataSet LineChartDataSet(rowIndexList, true, columnMaxValue, drawLines, maxValue = maxValue, minValue = minValue)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getRowTime(time: String?): String {
        // A null or empty time yields an empty label.
        if (time.isNullOrEmpty()) return ""
        var value: String = time
        if (tabIndex == TAB_DAY) {
            value = try {
                // Reads the text as an hour of today. Text that is not an integer falls back to
                // the raw string.
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, time.toInt())
                hourFormat.format(calendar.time)
            } catch (e: Exception) {
                time
            }
        }
        return value
    }

    private fun initListener() {
        refresh.setOnRefreshListener {
            // 刷新
            refresh.isRefreshing = false
        }
        dayTab.setOnClickListener {
            updateTab(TAB_DAY, it as Button)
        }
        monthTab.setOnClickListener {
            updateTab(TAB_MONTH, it as Button)
        }
        yearTab.setOnClickListener {
            updateTab(TAB_YEAR, it as Button)
        }

        beforeDay.setOnClickListener {
            // Both arrows change the shared date in place, reload, and then move the picker to
            // match.
            date.add(Calendar.DATE, -1)
            updateCalendar(date)
            calendarView.date = date.timeInMillis
        }
        afterDay.setOnClickListener {
            date.add(Calendar.DATE, 1)
            updateCalendar(date)
            calendarView.date = date.timeInMillis
        }
        currentTime.setOnClickListener {
            // The picker can only be opened on the day tab.
            if (tabIndex == TAB_DAY) {
                if (!calendarView.isShown) {
                    calendarView.visibility = View.VISIBLE
                }
            }
        }

        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            date.set(year, month, dayOfMonth)
            updateCalendar(date)
            calendarView.visibility = View.INVISIBLE
        }

        // Tapping the background dismisses an open picker.
        bgView.setOnClickListener {
            if (calendarView.isShown) {
                calendarView.visibility = View.INVISIBLE
            }
        }

        // The connection is checked once, when the listeners are set up. Clicking is turned off
        // until checkConnect calls back, so repeated taps cannot queue several checks before the
        // test screen opens.
        if (HealthDataHelper.isConnectBle()) {
            toPressureTest.visibility = View.VISIBLE
            toPressureTest.setOnClickListener {
                startLoading()
                toPressureTest.isClickable = false
                HealthDataHelper.checkConnect {
                    stopLoading()
                    toPressureTest.isClickable = true
                    startActivity(Intent(this@PressureDetailActivity, ManualPressureActivity::class.java))
                }
            }
        }
    }

    private fun updateTab(index: Int, btn: Button) {
        // Set before updateDateBtn because the reload it triggers reads tabIndex.
        tabIndex = index
        updateDateBtn(tabIndex == TAB_DAY)
        // All three tabs are reset to the unselected look, then the clicked one is highlighted.
        dayTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        dayTab.setTextColor(resources.getColor(R.color.black))
        monthTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        monthTab.setTextColor(resources.getColor(R.color.black))
        yearTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        yearTab.setTextColor(resources.getColor(R.color.black))

        btn.setBackgroundResource(R.drawable.bg_radius_20_button_blue)
        btn.setTextColor(resources.getColor(R.color.white))

        if (calendarView.isShown)
            calendarView.visibility = View.INVISIBLE
    }

    private fun updateDateBtn(isShow: Boolean) {
        if (isShow) {
            beforeDay.visibility = View.VISIBLE
            // The day tab reloads the stored date.
            updateCalendar(date)
        } else {
            beforeDay.visibility = View.GONE
            afterDay.visibility = View.GONE
            // The other tabs load with a fresh current Calendar and leave date untouched, so going
            // back to the day tab shows the previously chosen day.
            updateCalendar(Calendar.getInstance())
        }
    }
}
