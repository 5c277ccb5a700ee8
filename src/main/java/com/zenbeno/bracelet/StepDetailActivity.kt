/*
 * Shows step statistics for one day, month or year and redraws them whenever the tab, the chosen
 * date or the pull-to-refresh changes. The shared `date` calendar and `tabIndex` decide what is
 * loaded. Tab clicks, day arrows and calendar picks all end in updateCalendar, which resets the
 * step fields and calls updateData. updateData fills the summary texts from
 * HealthDataHelper.getStep, then either animates the ring through updateStep for the day tab or
 * builds the line chart through updateMonthStep. For today, a count from
 * HealthDataHelper.getCurrentStep can replace the stored day value.
 */
package com.zenbeno.bracelet

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button

import com.zenbeno.bracelet.bean.StepValueBean
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.util.HealthSP
import com.zenbeno.bracelet.util.HealthUnit
import com.zenbeno.bracelet.view.DrawLine
import com.zenbeno.bracelet.view.LineChartDataSet

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_step_detail.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StepDetailActivity : BleBaseActivity() {
    private val date: Calendar = Calendar.getInstance()
    /**
     * Formatted once when the activity is created; comparing the shown date text against it is how
     * every method detects "today".
     */
    private val currentDay = dateFormat.format(date.time)
    /**
     * Sent to getStep as a string, so the tab constants double as the query's range code.
     */
    private var tabIndex = TAB_DAY
    /**
     * 0 selects kilometres in every label here; any other value selects miles.
     */
    private var unit = 0
    /**
     * Read as default arguments by updateStep, so both must be set before it runs.
     */
    private var currentStep = 0f
    private var targetStepCount = 0f

    private var refreshJob: Job? = null

    override fun setContentViewId(): Int {
        return R.layout.activity_step_detail
    }

    override fun initView() {
        unit = HealthSP.getUserUnit()
        updateTitle(getString(R.string.step_name))
        currentTime.text = dateFormat.format(date.time)
        // Hidden until currentTime is tapped on the day tab.
        calendarView.visibility = INVISIBLE
        updateCalendar(date)
        initListener()
    }

    /**
     * Resets both step values first so a new date never animates the previous date's count. Hiding
     * afterDay on today keeps navigation from moving past the current day.
     */
    private fun updateCalendar(calendar: Calendar) {
        currentStep = 0f
        targetStepCount = 0f
        currentTime.text = dateFormat.format(calendar.time)
        if (currentTime.text.toString() == currentDay) {
            afterDay.visibility = GONE
            if (HealthDataHelper.isConnectBle()) {
                refreshCurrentStep()
            }
        } else {
            afterDay.visibility = VISIBLE
        }
        updateData(calendar)
    }

    @SuppressLint("StringFormatInvalid")
    private fun updateData(calendar: Calendar) {
        // getStep answers through a callback, so its result is posted back with runOnUiThread
        // before views are touched; stopLoading runs even when the result is null.
        startLoading()
        HealthDataHelper.getStep(calendar, tabIndex.toString()) {
            runOnUiThread {
                stopLoading()
                calValue.text = it?.info?.sumCalorie?.toString() ?: "--"
                distanceValue.text =
                    it?.info?.let { info -> HealthUnit.miToKm(info.sumDistance, unit) } ?: "--"
                distanceDesc.text = getString(R.string.distance_unit, if (unit == 0) "km" else "mi")
                totalCalValue.text = it?.info?.sumCalorie?.toString() ?: "--"
                totalDistanceValue.text =
                    it?.info?.let { info -> HealthUnit.miToKm(info.sumDistance, unit) } ?: "--"
                totalDistanceDesc.text =
                    getString(R.string.total_distance, if (unit == 0) "km" else "mi")
                totalStepValue.text = it?.info?.sumStep?.toString() ?: "--"
                avgStepValue.text = it?.info?.avgStep?.toString() ?: "--"
                avgDistanceValue.text =
                    it?.info?.let { info -> HealthUnit.miToKm(info.avgDistance, unit) } ?: "--"
                avgCalValue.text = it?.info?.avgCalorie?.toString() ?: "--"
                // When connected, stepValue is written by the ring animation in updateStep instead
                // of the summary total.
                if (!HealthDataHelper.isConnectBle()) {
                    stepValue.text = it?.info?.sumStep?.toString() ?: "--"
                }
                // On the day tab the first list entry overrides the calorie and distance set from
                // the summary above.
                if (tabIndex == TAB_DAY) {
                    calValue.text = it?.list?.getOrNull(0)?.calorie ?: "--"
                    distanceValue.text = it?.list?.let { dayList ->
                        if (dayList.getOrNull(0)?.distance == null) {
                            "--"
                        } else {
                            // The distance is converted to Int before unit conversion; the 0
                            // fallback is not reached, because a null distance already returned
                            // "--".
                            HealthUnit.miToKm(dayList[0].distance?.toInt() ?: 0, unit)
                        }
                    } ?: "--"
                    val dayStep = it?.list?.getOrNull(0)
                    // Today's step count comes from the bracelet instead, while it is connected
                    if (currentTime.text.toString() != currentDay || !HealthDataHelper.navigateToConnect()) {
                        currentStep = dayStep?.step ?: 0f
                    }
                    // A missing entry gives a target of 0, which becomes the ring's total.
                    targetStepCount = dayStep?.targetStep?.toFloat() ?: 0f
                    updateStep()
                } else {
                    updateMonthStep(it?.list)
                }
                updateVisibility(tabIndex)
            }

        }
    }

    /**
     * tabIndex must change before updateTabView, because that call reloads data and getStep reads
     * tabIndex.
     */
    private fun updateTab(dateIndex: Int, btn: Button) {
        tabIndex = dateIndex
        updateTabView(btn)
    }

    @SuppressLint("StringFormatInvalid")
    fun updateVisibility(tabIndex: Int) {
        dayStepGroup.visibility = GONE
        monthStepGroup.visibility = GONE
        when (tabIndex) {
            TAB_DAY -> {
                dayStepGroup.visibility = VISIBLE
            }
            TAB_MONTH -> {
                avgStepDesc.setText(R.string.day_avg_step)
                avgDistanceDesc.text =
                    getString(R.string.day_avg_distance, if (unit == 0) "km" else "mi")
                avgCalDesc.setText(R.string.day_avg_cal)
                monthStepGroup.visibility = VISIBLE
            }
            TAB_YEAR -> {
                avgStepDesc.setText(R.string.day_avg_step)
                avgDistanceDesc.text =
                    getString(R.string.day_avg_distance, if (unit == 0) "km" else "mi")
                avgCalDesc.setText(R.string.day_avg_cal)
                monthStepGroup.visibility = VISIBLE
            }
        }
    }

    /**
     * Every navigation listener mutates the shared `date` in place and reloads through
     * updateCalendar.
     */
    private fun initListener() {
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
            // The picker is synced after the reload so it opens on the date being shown.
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
            // The picker opens only on the day tab, since the other tabs ignore `date`.
            if (tabIndex == TAB_DAY && !calendarView.isShown) {
                calendarView.visibility = VISIBLE
            }
        }
        // CalendarView months are zero-based like Calendar.set, so the values pass straight
        // through.
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            date.set(year, month, dayOfMonth)
            updateCalendar(date)
            calendarView.visibility = INVISIBLE
        }
        bgView.setOnClickListener {
            if (calendarView.isShown) {
                calendarView.visibility = INVISIBLE
            }
        }
        // Every branch that does not start refreshCurrentStep clears isRefreshing itself;
        // otherwise the spinner would keep turning.
        refresh.setOnRefreshListener {
            if (HealthDataHelper.isConnectBle()) {
                if (HealthDataHelper.navigateToBind(this, viewRing)) {
                    refreshCurrentStep()
                } else {
                    refresh.isRefreshing = false
                }
            } else {
                refresh.isRefreshing = false
            }
        }
    }

    private fun refreshCurrentStep() {
        if (HealthDataHelper.navigateToConnect()) {
            // Only the day tab showing today gets a live count; any other view just stops the
            // spinner.
            if (tabIndex != TAB_DAY || (tabIndex == TAB_DAY && currentTime.text.toString() != currentDay)) {
                refresh.isRefreshing = false
                return
            }
            // Runs on the main dispatcher so updateStep and the refresh flag can touch views
            // directly. A null count becomes 0. The job is kept in refreshJob.
            refreshJob = CoroutineScope(Dispatchers.Main).launch {
                currentStep = (HealthDataHelper.getCurrentStep() ?: 0).toFloat()
                updateStep()
                refresh.isRefreshing = false
            }
        } else {
            refresh.isRefreshing = false
        }
    }

    /**
     * Restarts the ring from 0 each time and animates currentValue over 2000 ms. stepValue shows
     * the animated value truncated, so a target of 8000.0 shows "8000" at the end.
     */
    private fun updateStep(
        currentValue: Float = currentStep, totalValue: Float = targetStepCount
    ) {
        viewRing.currentValue = 0f
        viewRing.total = totalValue
        viewRing.updateRingColor(
            resources.getColor(R.color.color_3259c9), Color.parseColor("#0D000000")
        )
        ObjectAnimator.ofFloat(viewRing, "currentValue", currentValue).apply {
            duration = 2000
            addUpdateListener {
                stepValue.text = (it.animatedValue as Float).toInt().toString()
            }
            start()
        }
    }

    /**
     * Turns each entry into a chart point at listIndexToPosition. A label is added for every entry
     * on the year tab and for every fifth on the month tab: 30 month entries give labels at
     * indexes 0, 5, 10, 15, 20 and 25.
     */
    fun updateMonthStep(list: List<StepValueBean>?) {
        viewLineChart.updateDataSet {
            val multipleTime = if (tabIndex == TAB_YEAR) {
                1
            } else {
                5
            }
            val dataX = ArrayList<Pair<Float, Float>>()
            val dataText = ArrayList<Pair<Float, String>>()
            val dataSet = ArrayList<DrawLine>()
            var maxValue = 0f
            list?.forEachIndexed { index, bean ->
                dataX.add(Pair(listIndexToPosition(index, list.size), bean.step))
                if (index % multipleTime == 0) {
                    dataText.add(Pair(listIndexToPosition(index, list.size), bean.time))
                }
                // The largest step count, starting from 0, sizes the value axis through
                // getColumnMaxValue.
                maxValue = maxValue.coerceAtLeast(bean.step)
            }
            // A null or empty list yields no line. The two colours share one RGB value, the first
            // fully opaque and the second with zero alpha.
            if (dataX.isNotEmpty()) {
                dataSet.add(
                    DrawLine(
                        dataX.toTypedArray(),
                        intArrayOf(
                            0xFF9686B8.toInt(),
                            0x9686B8
                        )
                    )
                )
            }
            // 更新日期
            if (list != null && tabIndex != TAB_DAY) {
                // Month range uses the current year at both ends. Year range ends this year and
                // starts last year only when its first month comes after its last. Dots in the
                // entry times become dashes.
                currentTime.text = when {
                    // Placeholder range when the query returned no entries.
                    list.isEmpty() -> "----/--/-- ~ ----/--/--"
                    tabIndex == TAB_MONTH -> {
                        // 月
                        val currentCal = Calendar.getInstance()
                        "${currentCal.get(Calendar.YEAR)}-${list[0].time}~${
                            currentCal.get(
                                Calendar.YEAR
                            )
                        }-${list[list.size - 1].time}"
                    }
                    else -> {
                        // 年
                        val todayCal = Calendar.getInstance()
                        val year = todayCal.get(Calendar.YEAR)
                        val preYearCal = Calendar.getInstance()
                        // The times are compared as strings, so this is a lexicographic comparison
                        // of the first and last entry.
                        if (list[0].time > list[list.size - 1].time) preYearCal.add(Calendar.YEAR, -1)
                        "${preYearCal.get(Calendar.YEAR)}-${list[0].time}~${year}-${
                            list[list.size - 1].time
                        }"
                    }
                }.replace('.', '-')
            }
            // Indexes 0 and 5 are read, so getColumnMaxValue must return at least six column
            // values; they become the axis minimum and maximum.
            val maxValueData = HealthDataHelper.getColumnMaxValue(maxValue)
            LineChartDataSet(
                dataText = dataText,
                columnValues = maxValueData,
                lineList = dataSet,
                minValue = maxValueData[0],
                maxValue = maxValueData[5]
            )
        }
    }

    /**
     * Clears all three tabs to the unselected style before highlighting btn, so no tab needs to
     * know which was active. updateDateBtn, called first, also reloads the data.
     */
    private fun updateTabView(btn: Button) {
        updateDateBtn(tabIndex == TAB_DAY)
        dayTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        dayTab.setTextColor(resources.getColor(R.color.black))
        monthTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        monthTab.setTextColor(resources.getColor(R.color.black))
        yearTab.setBackgroundResource(R.drawable.bg_radius_20_button_white)
        yearTab.setTextColor(resources.getColor(R.color.black))
        btn.setBackgroundResource(R.drawable.bg_radius_20_button_blue)
        btn.setTextColor(resources.getColor(R.color.white))
        if (calendarView.isShown) {
            calendarView.visibility = INVISIBLE
        }
    }

    /**
     * Non-day tabs load with a fresh Calendar for now and leave `date` untouched, so returning to
     * the day tab shows the previously chosen day again.
     */
    private fun updateDateBtn(isShow: Boolean) {
        if (isShow) {
            beforeDay.visibility = VISIBLE
            updateCalendar(date)
        } else {
            beforeDay.visibility = GONE
            afterDay.visibility = GONE
            updateCalendar(Calendar.getInstance())
        }
    }
}
