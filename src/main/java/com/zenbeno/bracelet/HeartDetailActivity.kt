/*
 * Shows heart-rate history on day, month and year tabs, with three summary values and a chart. Tab
 * clicks, the date arrows, the calendar and onResume all end in updateCalendar. That writes the
 * date label, sets the forward arrow and calls updateData. updateData asks HealthDataHelper for
 * the period named by tabIndex and, on the UI thread, fills the summary and rebuilds the chart
 * through updateHeartView. These steps share the mutable date and tabIndex, so tabIndex must be
 * set before a reload starts.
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
import com.zenbeno.bracelet.bean.HeartValueBean
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.view.DrawLine
import com.zenbeno.bracelet.view.LineChartDataSet
import com.zenbeno.bracelet.view.LineChartView
import com.zenbeno.bracelet.view.TYPE_LINE
import com.zenbeno.bracelet.view.TYPE_PILLAR
import kotlinx.android.synthetic.main.activity_heart_detail.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The tab index also serves as the period type passed to HealthDataHelper.getHeart, as the string
 * "0", "1" or "2".
 */
const val TAB_DAY = 0
const val TAB_MONTH = 1
const val TAB_YEAR = 2

@SuppressLint("SimpleDateFormat")
val dateFormat = SimpleDateFormat("yyyy-MM-dd")

@SuppressLint("SimpleDateFormat")
val yearFormat = SimpleDateFormat("yyyy")

/**
 * Cuts a time to its whole hour, so through hmsFormat a reading at 14:37:09 becomes "14:00".
 */
@SuppressLint("SimpleDateFormat")
val hourFormat = SimpleDateFormat("HH:00")

@SuppressLint("SimpleDateFormat")
val hmsFormat = SimpleDateFormat("HH:mm:ss")

class HeartDetailActivity : BleBaseActivity() {
    private var tabIndex = TAB_DAY
    // The day shown on the day tab, changed in place by the arrows and the calendar; it keeps its
    // value across tab switches, so returning to the day tab restores it.
    private val date = Calendar.getInstance()
    // Today as text, fixed when the activity is created; when the label equals it the forward
    // arrow is hidden, so the day tab cannot step past today.
    private val currentDay = dateFormat.format(date.time)
    override fun setContentViewId(): Int {
        return R.layout.activity_heart_detail
    }

    override fun initView() {
        updateTitle(getString(R.string.heart_title))
        // The picker cannot select a day after now and stays hidden until the date label is tapped
        // on the day tab.
        calendarView.maxDate = date.timeInMillis
        calendarView.visibility = View.INVISIBLE
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the screen returns, for example after a manual heart test, as the
        // tab does: the chosen day on the day tab, today on month and year.
        updateDateBtn(tabIndex == TAB_DAY)
    }

    private fun updateData(calendar: Calendar) {
        startLoading()
        HealthDataHelper.getHeart(calendar, tabIndex.toString(), {
            // View updates are wrapped in runOnUiThread, so they run on the UI thread whichever
            // thread delivers the result.
            runOnUiThread {
                stopLoading()
                // A null result leaves the three summary values as they were, but the chart is
                // still redrawn, with no line, from the null list.
                if (it != null) {
                    it.info?.let { info ->
                        minHeart.text = "${info.min}"
                        maxHeart.text = "${info.max}"
                        avgHeart.text = "${info.avg}"
                    }
                    if (it.info == null) {
                        minHeart.text = "--"
                        maxHeart.text = "--"
                        avgHeart.text = "--"
                    }
                }
                updateHeartView(it?.list)

            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateHeartView(list: MutableList<HeartValueBean>?) {
        // The lambda builds and returns the whole data set the chart draws; day points are placed
        // by hmsToIndex, month and year points by their list position.
        viewRing.updateDataSet {
            val interval = if (tabIndex == TAB_YEAR) 1 else 5 // 年视图每项都显示时间，其余每5项显示一个
            // 数据列表
            var maxValue = 0f
            val dataList = mutableListOf<Pair<Float, Float>>()
            val timeList = mutableListOf<Pair<Float, String>>()
            val drawLines = mutableListOf<DrawLine>()
            list?.forEachIndexed { index, heartValueBean ->
                if (tabIndex == TAB_DAY) {
                    dataList.add(Pair(hmsToIndex(heartValueBean.time), heartValueBean.heart))
                } else {
                    // Positions run from 0 to 1 across the list. For example, with 31 items, index
                    // 15 sits at 0.5; a single item sits at 0.
                    dataList.add(Pair(listIndexToPosition(index, list.size), heartValueBean.heart))
                }
                // 处理时间显示
                if (index % interval == 0 && tabIndex != TAB_DAY) {
                    timeList.add(Pair(listIndexToPosition(index, list.size), getRowTime(heartValueBean.time)))
                }
                // The largest reading sets the axis scale; with a null or empty list it stays 0.
                maxValue = maxValue.coerceAtLeast(heartValueBean.heart)
            }
            // 如果是按天就自动填充
            if (tabIndex == TAB_DAY) {
                generateDayIndex(timeList)
            }
            // 修改折线数据
            if (dataList.isNotEmpty()) {
                drawLines.add(
                    DrawLine(dataList.toTypedArray(), intArrayOf(resources.getColor(R.color.color_FF5555)))
                )
            }
            // The axis bounds below are read from indexes 0 and 5, so this array must hold at
            // least six entries.
            val columnMaxValue = HealthDataHelper.getColumnMaxValue(maxValue)
            // 按天且有数据时为1，否则为0
            val rowType = list?.let {
                if (tabIndex != TAB_DAY) {
                    currentTime.text = if (it.isNotEmpty()) {
                        if (tabIndex == TAB_MONTH) {
                            "${Calendar.getInstance()[Calendar.YEAR]}.${it[0].time}-${Calendar.getInstance()[Calendar.YEAR]}.${it[it.size - 1].time}"
                        } else {
                            // The year view ends in the current year and starts in the previous
                            // one only when its first month comes after its last.
                            val calendar = Calendar.getInstance()
                            // The times are compared as strings, character by character.
                            if (it[0].time > it[it.size - 1].time) calendar.add(Calendar.YEAR, -1)
                            "${calendar[Calendar.YEAR]}.${it[0].time}-${Calendar.getInstance()[Calendar.YEAR]}.${it[it.size - 1].time}"
                        }
                    } else {
                        "----/--/-- - ----/--/--"
                    }
                    TYPE_LINE
                } else {
                    TYPE_PILLAR
                }
            } ?: TYPE_LINE
            LineChartDataSet(
                timeList,
                columnValues = columnMaxValue,
                lineList = drawLines,
                columnWidth = 40f,
                rowType = rowType,
                minValue = columnMaxValue[0],
                maxValue = columnMaxValue[5]
            )
        }
    }

    // On the day tab, times become hour labels through hmsFormat and hourFormat, and a time that
    // fails to parse is shown unchanged. Other tabs show the stored time, and null or empty gives
    // an empty label.
    private fun getRowTime(time: String?): String {
        return if (time.isNullOrEmpty()) {
             ""
        } else if (tabIndex == TAB_DAY) {
                try {
                    hourFormat.format(hmsFormat.parse(time))
                } catch (e: Exception) {
                    time
                }
            } else {
                 time
        }
    }

    private fun updateCalendar(calendar: Calendar) {
        currentTime.text = dateFormat.format(calendar.time)
        if (currentTime.text.toString() == currentDay) {
            afterDay.visibility = View.GONE
        } else {
            afterDay.visibility = View.VISIBLE
        }
        // Data is requested only after the label and arrow are set, so both change before the load
        // finishes.
        updateData(calendar)
    }

    private fun initListener() {
        // The pull gesture only clears its own spinner; it loads nothing.
        refresh.setOnRefreshListener {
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
            // Steps the day-tab date, then moves the picker to match so it opens on the shown day.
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
            if (tabIndex == TAB_DAY && !calendarView.isShown) {
                calendarView.visibility = View.VISIBLE
            }
        }
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            date.set(year, month, dayOfMonth)
            updateCalendar(date)
            calendarView.visibility = View.INVISIBLE
        }
        bgView.setOnClickListener {
            if (calendarView.isShown) calendarView.visibility = View.INVISIBLE
        }

        // Checked once during setup, so the test button appears only if the band was connected at
        // that moment.
        if (HealthDataHelper.isConnectBle()) {
            toHeartTest.visibility = View.VISIBLE
            toHeartTest.setOnClickListener {
                startLoading()
                // Taps stay blocked until checkConnect calls back, so repeated taps cannot start
                // several checks; the manual test screen opens only from that callback.
                toHeartTest.isClickable = false
                HealthDataHelper.checkConnect {
                    stopLoading()
                    toHeartTest.isClickable = true
                    startActivity(Intent(this, ManualHeartActivity::class.java))
                }
            }
        }
    }

    private fun updateTab(index: Int, btn: Button) {
        // Set first because updateDateBtn reloads at once and the load reads tabIndex.
        tabIndex = index
        updateDateBtn(tabIndex == TAB_DAY)
        // All three tabs are reset before the chosen one is highlighted, so only one looks
        // selected.
        dayTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        dayTab.setTextColor(resources.getColor(R.color.black))
        monthTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        monthTab.setTextColor(resources.getColor(R.color.black))
        yearTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        yearTab.setTextColor(resources.getColor(R.color.black))
        btn.setBackgroundResource(R.drawable.bg_radius_20_button_blue)
        btn.setTextColor(resources.getColor(R.color.white))
        if (calendarView.isShown) calendarView.visibility = View.INVISIBLE
    }

    private fun updateDateBtn(isShow: Boolean) {
        // The day tab loads the stored date and leaves the forward arrow to updateCalendar; month
        // and year hide both arrows and load from a fresh today without touching date.
        if (isShow) {
            beforeDay.visibility = View.VISIBLE
            updateCalendar(date)
        } else {
            beforeDay.visibility = View.GONE
            afterDay.visibility = View.GONE
            updateCalendar(Calendar.getInstance())
        }
    }
}
