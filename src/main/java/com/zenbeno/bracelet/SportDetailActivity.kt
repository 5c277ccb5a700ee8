/*
 * Shows sport history one year at a time. The shared Calendar `date` is passed to
 * HealthDataHelper.getSport, and the result comes back in a callback that runs on the UI thread.
 * handleBean splits that result into month beans and per-month day groups, which are then bound to
 * a new SportBeanAdapter. The arrows move the same Calendar by a year and reload.
 */
package com.zenbeno.bracelet

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenbeno.bracelet.bean.SportDayBean
import com.zenbeno.bracelet.bean.SportDetailBean
import com.zenbeno.bracelet.bean.SportMonthBean
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.util.HealthSP
import com.zenbeno.bracelet.view.adapter.SportBeanAdapter
import com.zenbeno.bracelet.view.adapter.SportItem

import java.util.Calendar

class SportDetailActivity : BleBaseActivity() {

    private val date = Calendar.getInstance()
    /**
     * Set once when the activity is built, so the next-year arrow is hidden only for the year the
     * screen opened in.
     */
    private val currentYear = yearFormat.format(date.time)
    private var unit = 0
    private val sportMonthList: MutableList<SportMonthBean> = arrayListOf()
    private val itemList = arrayListOf<SportItem>()
    override fun setContentViewId(): Int {
        return R.layout.activity_sport_detail
    }

    override fun initView() {
        unit = HealthSP.getUserUnit()
        updateTitle(getString(R.string.sport_title))
        updateData(date)

        initListener()
    }

    private fun initListener() {
        // Pulling to refresh only dismisses the spinner and does not fetch data again.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }
        findViewById<ImageView>(R.id.beforeDay).setOnClickListener {
            // The Calendar is changed in place, so the same object the callback later passes to
            // updateCalendar reflects this shift.
            date.add(Calendar.YEAR, -1)
            updateData(date)
        }
        findViewById<ImageView>(R.id.afterDay).setOnClickListener {
            date.add(Calendar.YEAR, 1)
            updateData(date)
        }
    }

    private fun updateCalendar(calendar: Calendar) {
        findViewById<TextView>(R.id.yearValue).text = yearFormat.format(calendar.time)
        // The "next year" arrow is hidden once the current year is shown
        if (findViewById<TextView>(R.id.yearValue).text.toString() == currentYear) {
            findViewById<ImageView>(R.id.afterDay).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.afterDay).visibility = View.VISIBLE
        }
    }

    private fun updateData(calendar: Calendar) {
        startLoading()
        HealthDataHelper.getSport(calendar) { bean ->
            runOnUiThread {
                stopLoading()
                // On a null result loading stops, but the list and year label keep their previous
                // contents.
                bean?.let {
                    handleBean(it)
                    findViewById<RecyclerView>(R.id.sportList).adapter =
                        SportBeanAdapter(sportMonthList, itemList, unit)
                    findViewById<RecyclerView>(R.id.sportList).layoutManager =
                        LinearLayoutManager(this)
                    updateCalendar(calendar)
                }
            }
        }
    }

    private fun handleBean(bean: SportDetailBean) {
        // Clearing first makes each load replace the previous year's data instead of appending to
        // it.
        sportMonthList.clear()
        itemList.clear()

        bean.monthList?.forEach {
            sportMonthList.add(it)

            // Collect the days that belong to this month
            val monthDays = arrayListOf<SportDayBean>()
            bean.dayList?.forEach { dayBean ->
                if ("${it.time}" == dayBean.time) {
                    monthDays.add(dayBean)
                }
            }
            if (monthDays.isNotEmpty()) {
                itemList.add(SportItem("${it.time}", monthDays))
            }
        }
    }
}
