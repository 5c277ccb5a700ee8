/*
 * Builds and converts date strings: seven consecutive days, every day in a range, weekday names
 * from a string array, and local-to-UTC conversions. Most methods go through the shared ymd and
 * ymdhms formatters. The rest make a formatter of their own with a fixed zone for that call only.
 */
package com.zenbeno.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.zenbeno.core.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * ymd and ymdhms are shared by every method and count in the device's zone; getCurryYMD formats
 * in GMT+8 with a formatter of its own, so it leaves ymd's zone alone.
 */
@SuppressLint("SimpleDateFormat")
object DateUtil {
    private val ymdhms = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val ymd = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Current time as yyyy-MM-dd HH:mm:ss in GMT, whatever the device zone is.
     */
    fun getDate(): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")//设置日期格式
        format.setTimeZone(TimeZone.getTimeZone("gmt"))
        return format.format(Date()) // new Date()为获取当前系统时间
    }

    fun getCurryYMD(): String {
        val gmt8 = SimpleDateFormat("yyyy-MM-dd")
        gmt8.timeZone = TimeZone.getTimeZone("GMT+8:00")
        return gmt8.format(Date())
    }

    //date: yyyy-MM-dd
    private fun getWeek(context: Context, date: String): String {
        // If date fails to parse, calendar keeps the current time, so today's weekday name is
        // returned instead.
        val calendar = Calendar.getInstance()
        try {
            calendar.time = ymd.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekdays_name must hold seven names
        // starting with Sunday; a Monday gives 2, which is index 1.
        return context.resources.getStringArray(R.array.weekdays_name)[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    fun get7week(context: Context): List<String> {
        val days = ArrayList<String>()
        val list = get7date(false)
        for (date in list) {
            // Each date here is yyyy-MM-dd HH:mm:ss; ymd.parse reads only the leading date and
            // ignores the time after it.
            val week = getWeek(context, date)
            days.add(week)
        }
        return days
    }

    /**
     * Returns seven entries: now, then each of the next six days. With isDay true you get just the
     * day of month; on the 30th of a 31-day month that is 30, 31, 01, 02, 03, 04, 05. With false
     * you get full yyyy-MM-dd HH:mm:ss stamps.
     */
    fun get7date(isDay: Boolean): List<String> {
        val days = ArrayList<String>()
        val cal = Calendar.getInstance()
        //参考时区校准
        cal.timeZone = TimeZone.getTimeZone("GMT+8:00")
        val simpleDateFormat: SimpleDateFormat
        if (isDay) {
            simpleDateFormat = SimpleDateFormat("dd")
        } else
            simpleDateFormat = ymdhms
        val currDate = simpleDateFormat.format(cal.time)
        days.add(currDate!!)

        for (i in 0..5) {
            cal.add(Calendar.DATE, 1)
            val date = simpleDateFormat.format(cal.time)
            days.add(date!!)
        }
        return days
    }


    /**
     * Same seven days as get7date(false), but as yyyy-MM-dd with no time.
     */
    fun get7date(): List<String> {
        val days = ArrayList<String>()
        val cal = Calendar.getInstance()
        //参考时区校准
        cal.timeZone = TimeZone.getTimeZone("GMT+8:00")
        var currDate = ymd.format(cal.time)
        days.add(currDate!!)

        for (i in 0..5) {
            cal.add(Calendar.DATE, 1)
            val date = ymd.format(cal.time)
            days.add(date!!)
        }
        return days
    }

    fun getCurryWeek(context: Context, isWeek: Boolean): String {
        val cal = Calendar.getInstance()
        //参考时区校准
        cal.timeZone = TimeZone.getTimeZone("GMT+8:00")
        // isWeek true returns today's weekday name; false returns a MM/dd-HH:mm string.
        return if (isWeek) {
            val date = ymd.format(cal.time)
            getWeek(context, date!!)
        } else {
            val simpleDateFormat = SimpleDateFormat("MM/dd-HH:mm")
            simpleDateFormat.format(cal.time)
        }
    }

    /**
     * 把时间戳转换为UTC时间字符串
     *
     * @param timer 时间戳(毫秒)，不大于0时取当前时间
     * @return yyyy-MM-dd HH:mm:ss
     */
    fun getUTCTimeStr(timer: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")//设置日期格式
        format.setTimeZone(TimeZone.getTimeZone("gmt"))
        var timerStr = ""
        if (timer > 0) {
            timerStr = format.format(Date(timer))
        } else {
            timerStr = format.format(Date())
        }

        return timerStr
    }

    /**
     * Shifts localTime back by timezone seconds and returns it in the same format: timezone
     * "28800" moves 10:00:00 to 02:00:00, and a negative value moves it forward. Parsing and the
     * calendar both use the device zone, so only the given offset changes the result. An empty
     * localTime returns an empty string; a non-numeric timezone or an unparsable localTime throws.
     */
    fun local2utc(localTime: String, timezone: String): String {
        if (localTime.isEmpty()) {
            return ""
        }
        //本地时间
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val d = simpleDateFormat.parse(localTime)
        val calendar = GregorianCalendar()
        calendar.time = d
        //然后减去我们东八区的时区,参数上+是东八区，-是西时区,我们要去别的时区，所以要把偏移量减回来
        calendar.add(Calendar.MILLISECOND, -1 * timezone.toInt() * 1000)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val secs = calendar.get(Calendar.SECOND)
        val result = StringBuffer()
        // Pads month, day, hour, minute and second to two digits, so 9 becomes 09.
        result.append(year).append("-")
            .append(if (month < 10) "0$month" else month)
            .append("-")
            .append(if (day < 10) "0$day" else day)
            .append(" ")
            .append(if (hour < 10) "0$hour" else hour)
            .append(":")
            .append(if (minute < 10) "0$minute" else minute)
            .append(":")
            .append(if (secs < 10) "0$secs" else secs)
        return result.toString()
    }

    /**
     * 把本地yyyy-MM-dd HH:mm:ss转换为UTC时间字符串
     *
     * @param srcTime yyyy-MM-dd HH:mm:ss
     * @return UTC时间 yyyy-MM-dd HH:mm:ss
     */
    fun DataTimerToUTC(srcTime: String?): String {
        var date: Date? = null
        try {
            // ymdhms reads srcTime in the device zone and getUTCTimeStr writes it in GMT, so the
            // result is srcTime converted from device time to UTC.
            date = ymdhms.parse(srcTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // A failed parse is printed and then surfaces as a NullPointerException.
        if (date == null) {
            throw NullPointerException()
        }

        return getUTCTimeStr(date.time)
    }

    /**
     * 获取与当前日期相隔distanceDay天的日期
     *
     * @param distanceDay 相隔天数
     * @return yyyy-MM-dd HH:mm:ss
     */
    fun getOldDate(distanceDay: Int): String {
        var beginDate: Date? = null
        val date = Date()
        val cal = Calendar.getInstance()
        cal.time = date
        // The calendar is lenient, so the day of month may leave the month: -7 on the 3rd lands in
        // the previous month, and a positive value moves forward.
        cal[Calendar.DAY_OF_MONTH] = cal[Calendar.DAY_OF_MONTH] + distanceDay
        try {
            beginDate = ymdhms.parse(ymdhms.format(cal.time))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        LogUtil.d("前7天==" + ymdhms.format(beginDate))
        return ymdhms.format(beginDate)
    }

    /**
     * 返回从startAt到当前日期的所有日期
     *
     * @param startAt yyyy-MM-dd
     * @return 日期列表，startAt为空时返回null
     */
    fun queryData(startAt: String?): List<String>? {
        val endAt = getCurryYMD()
        if (TextUtils.isEmpty(startAt)) {
            return null
        }
        var list = ArrayList<String>()
        // The end date is today in GMT+8, and the range includes both ends.
        var data = queryData(startAt, endAt, false)
        list.addAll(data)
        return list
    }

    fun queryData(startAt: String?, endAt: String?, isDay: Boolean): List<String> {
        var days = ArrayList<String>()
        var start: Date? = null
        var end: Date? = null
        var sc: Calendar
        var ec: Calendar
        try {
            start = ymd.parse(startAt)
            end = ymd.parse(endAt)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        sc = Calendar.getInstance()
        // A parse failure leaves start or end null, so these lines throw NullPointerException.
        sc.time = start!!
        ec = Calendar.getInstance()
        ec.time = end!!
        var simpleDateFormat =
            if (isDay) SimpleDateFormat("dd")
            else ymd //设置日期格式
        // Both ends are included. From the 30th of a 31-day month to the 2nd of the next gives
        // four entries, and a start after the end gives an empty list.
        while (sc.before(ec) || sc == ec) {
            //输出自增前的时间

            val date = simpleDateFormat.format(sc.time)!!
            days.add(date)

            sc.add(Calendar.DAY_OF_YEAR, 1)
        }
        return days
    }

    //如果当前时间 大于上传时间  则表示时间到了上传的时间点
    fun compareUploadMin(currMin: Long, upLoadMin: Long): Boolean {
        // Strictly greater, so equal values return false.
        return currMin > upLoadMin
    }
}
