/*
 * Shows one period's sleep breakdown for a bracelet wearer, with daily, monthly or yearly views.
 * Navigation through the arrows, the calendar popup or the tab buttons all go through
 * updateCalendar, which sets the date label and calls updateData. updateData fetches from
 * HealthDataHelper and, on the UI thread, fills the four stage labels, the total and the ring
 * chart. The mutable `date` calendar and `tabIndex` are shared by every handler. Changing tab
 * re-runs a fetch before the tab styling and labels are updated.
 */
package com.zenbeno.bracelet

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeno.bracelet.bean.SleepDetailBean
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.view.PercentRingView
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Sleep stage codes compared against each entry's `type`; entries with any other code count toward
 * the total only.
 */
const val TYPE_SHALLOW_SLEEP = 2
const val TYPE_DEEP_SLEEP = 3
const val TYPE_AWAKE = 4
const val TYPE_REM = 5
/**
 * Top-level formatter instances shared by the whole module rather than created per call.
 */
@SuppressLint("SimpleDateFormat") val hhmmssFormat = SimpleDateFormat("HH:mm:ss")
@SuppressLint("SimpleDateFormat") val hhmmFormat = SimpleDateFormat("HH:mm")
/**
 * Used for the year tab, whose range is shown as year-month on both ends.
 */
@SuppressLint("SimpleDateFormat") val yymmFormat = SimpleDateFormat("yyyy-MM")
class SleepDetailActivity : BleBaseActivity() {
    // The day being browsed in the day tab. The arrows and the calendar popup change it in place,
    // and other tabs leave it untouched, so going back to the day tab restores it.
    private val date = Calendar.getInstance()
    // Formatted once when the activity is constructed, so "today" stays fixed even if the activity
    // stays open past midnight.
    private val currentDay = dateFormat.format(date.time)
    private var tabIndex = TAB_DAY
    override fun setContentViewId(): Int {
        return R.layout.activity_sleep_detail
    }

    override fun initView() {
        updateTitle(getString(R.string.sleep_title))
        findViewById<TextView>(R.id.currentTime).text = dateFormat.format(date.time)
        // Starts hidden; it is shown only when the date label is tapped in the day tab.
        findViewById<CalendarView>(R.id.calendarView).visibility = View.INVISIBLE
        updateCalendar(date)
        initListener()

    }

    private fun updateCalendar(calendar: Calendar) {
        findViewById<TextView>(R.id.currentTime).text = dateFormat.format(calendar.time)
        // The label text was just set from `calendar`, so this is a string match against today. It
        // hides the forward arrow so the user cannot step into the future.
        if (findViewById<TextView>(R.id.currentTime).text.toString() == currentDay) {
            findViewById<ImageView>(R.id.afterDay).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.afterDay).visibility = View.VISIBLE
        }
        updateData(calendar)
    }

    // `tabIndex` is sent as the period type, and it is read again inside the callback to choose
    // the label format.
    private fun updateData(calendar: Calendar) {
        startLoading()
        HealthDataHelper.getSleep( calendar, tabIndex.toString()
        ) { data: SleepDetailBean? ->
            runOnUiThread {
                stopLoading()
                //深睡、浅睡、清醒、快速眼动
                val valueList = arrayListOf<Float>(0f,0f,0f,0f)
                var totalSleep = 0
                // Reset before filling, so stages missing from a response show placeholders
                // instead of the previous period's values.
                findViewById<TextView>(R.id.shallowValue).text = "--:--"
                findViewById<TextView>(R.id.deepValue).text = "--:--"
                findViewById<TextView>(R.id.awakeValue).text = "--:--"
                findViewById<TextView>(R.id.remValue).text = "--:--"
                findViewById<TextView>(R.id.totalSleepValue).text = "--:--"
                if (data != null) {
                    if (data.list==null || data.list.isEmpty()){
                        findViewById<TextView>(R.id.totalSleepValue).text = "--:--"
                    }else {
                        for (sub in data.list){
                            // Every entry is added, awake time included. For example, deep 120,
                            // shallow 200 and awake 10 give 330 minutes and valueList [120, 200,
                            // 10, 0]. Two entries of the same type both add to the total, but the
                            // later one overwrites that stage's label and slot.
                            totalSleep +=sub.timeLength
                            setSleepText(sub.type,sub.timeLength, valueList )
                        }
                        findViewById<TextView>(R.id.totalSleepValue).text = minute2HHMMFormat(totalSleep)

                    }
                    findViewById<TextView>(R.id.currentTime).text =
                        when (tabIndex) {
                            TAB_DAY -> dateFormat.format(calendar.time)
                            // The start of the range comes from the server's startTime and the end
                            // from the requested date, for example "start~requested".
                            TAB_MONTH -> dateFormat.format(dateFormat.parse(data.startTime))+"~"+dateFormat.format(calendar.time)
                            TAB_YEAR -> yymmFormat.format(yymmFormat.parse(data.startTime))+"~"+yymmFormat.format(calendar.time)
                            else -> dateFormat.format(dateFormat.parse(data.startTime))
                        }


                }

                // 更新ui
                updateRingView(valueList)
            }
        }
    }
    fun updateRingView(valueList:List<Float>){

        findViewById<PercentRingView>(R.id.viewRing).setValueList(valueList)

    }

    // Refuses any list that does not have exactly the four slots, so the indexes below stay in
    // range.
    fun setSleepText(type:Int,totalMin:Int,valueList:ArrayList<Float>?){
        if (valueList == null || valueList.isEmpty() || valueList.size!=4){
            return
        }
        val str = minute2HHMMFormat(totalMin)
        if (type== TYPE_SHALLOW_SLEEP){
            findViewById<TextView>(R.id.shallowValue).text = str
            valueList[1] = totalMin.toFloat()
        }else if (type== TYPE_DEEP_SLEEP){
            findViewById<TextView>(R.id.deepValue).text = str
            valueList[0] = totalMin.toFloat()
        }else if (type== TYPE_AWAKE){
            findViewById<TextView>(R.id.awakeValue).text = str
            valueList[2] = totalMin.toFloat()
        }else if (type== TYPE_REM ){
            findViewById<TextView>(R.id.remValue).text = str
            valueList[3] = totalMin.toFloat()
        }
    }
    private fun initListener() {
        // Only stops the spinner; it does not fetch again.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { findViewById<SwipeRefreshLayout>(
            R.id.refresh
        ).isRefreshing = false }
        findViewById<Button>(R.id.dayTab).setOnClickListener {
            updateTab(TAB_DAY, it as Button)
        }
        findViewById<Button>(R.id.monthTab).setOnClickListener {
            updateTab(TAB_MONTH, it as Button)
        }
        findViewById<Button>(R.id.yearTab).setOnClickListener {
            updateTab(TAB_YEAR, it as Button)
        }

        // Shifts the shared date by one day, reloads it, and moves the calendar popup's selection
        // to match.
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

        // The date picker opens only in the day tab; in other tabs the label shows a range.
        findViewById<TextView>(R.id.currentTime).setOnClickListener {
            if (tabIndex == TAB_DAY) {
                if (!findViewById<CalendarView>(R.id.calendarView).isShown) {
                    findViewById<CalendarView>(R.id.calendarView).visibility = View.VISIBLE
                }
            }
        }

        // Month is zero-based here, just like Calendar.set, so it is passed through unchanged. The
        // popup closes after a pick.
        findViewById<CalendarView>(R.id.calendarView).setOnDateChangeListener { view, year, month, dayOfMonth ->
            date.set(year, month, dayOfMonth)
            updateCalendar(date)
            findViewById<CalendarView>(R.id.calendarView).visibility = View.INVISIBLE
        }

        // Tapping the background closes the popup without changing the date.
        findViewById<View>(R.id.bgView).setOnClickListener {
            if (findViewById<CalendarView>(R.id.calendarView).isShown) {
                findViewById<CalendarView>(R.id.calendarView).visibility = View.INVISIBLE
            }
        }
    }


    private fun updateTab(index: Int, btn: Button) {
        tabIndex = index
        // Triggers a fetch at once with the new tabIndex, before the button styles below are
        // applied.
        updateDateBtn(tabIndex == TAB_DAY)
        // All three tabs are reset to the unselected style first, so only `btn` ends up
        // highlighted.
        findViewById<Button>(R.id.dayTab)
            .setBackgroundResource(R.drawable.bg_radius_20_button_white)
        findViewById<Button>(R.id.dayTab).setTextColor(resources.getColor(R.color.black))
        findViewById<Button>(R.id.monthTab)
            .setBackgroundResource(R.drawable.bg_radius_20_button_white)
        findViewById<Button>(R.id.monthTab).setTextColor(resources.getColor(R.color.black))
        findViewById<Button>(R.id.yearTab)
            .setBackgroundResource(R.drawable.bg_radius_20_button_white)
        findViewById<Button>(R.id.yearTab).setTextColor(resources.getColor(R.color.black))

        btn.setBackgroundResource(R.drawable.bg_radius_20_button_blue)
        btn.setTextColor(resources.getColor(R.color.white))

        if (findViewById<CalendarView>(R.id.calendarView).isShown) {
            findViewById<CalendarView>(R.id.calendarView).visibility =
                View.INVISIBLE
        }

        val dailyAverage=getString(R.string.average_daily);
        // In month and year tabs the values are labelled as daily averages by adding a prefix to
        // each stage name.
        findViewById<TextView>(R.id.deepDes).text = if(index==TAB_DAY) getString(R.string.deep_sleep)  else dailyAverage+getString(R.string.deep_sleep)
        findViewById<TextView>(R.id.shallowDes).text = if(index==TAB_DAY) getString(R.string.shallow_sleep)  else dailyAverage+getString(R.string.shallow_sleep)
        findViewById<TextView>(R.id.awakeDes).text = if(index==TAB_DAY) getString(R.string.awake_time)  else dailyAverage+getString(R.string.awake_time)
        findViewById<TextView>(R.id.remDes).text = if(index==TAB_DAY) getString(R.string.rem_sleep)  else dailyAverage+getString(R.string.rem_sleep)
    }

    // In the day tab, shows the back arrow and reloads the browsed `date`. Other tabs hide both
    // arrows and load a range ending now, using a new Calendar so `date` is kept.
    private fun updateDateBtn(isShow: Boolean) {
        if (isShow) {
            findViewById<ImageView>(R.id.beforeDay).visibility = View.VISIBLE
            updateCalendar(date)
        } else {
            findViewById<ImageView>(R.id.beforeDay).visibility = View.GONE
            findViewById<ImageView>(R.id.afterDay).visibility = View.GONE
            updateCalendar(Calendar.getInstance())
        }


    }
}
