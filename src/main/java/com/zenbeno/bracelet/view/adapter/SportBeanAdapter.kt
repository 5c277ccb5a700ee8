/*
 * Drives a two-level list of sport records, where each group row shows one month's totals and each
 * child row shows one day's record. Group rows read their data from monthList, while child rows
 * read from the SportItem groups handed to the base adapter. Both row kinds show distance through
 * HealthUnit.miToKm, plus duration, calories and a time label. Duration is formatted as
 * hours:minutes:seconds by second2HHMMSSFormat. The mutable unit field is read on every bind, so a
 * change shows only on rows bound afterwards.
 */
package com.zenbeno.bracelet.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenbeno.bracelet.R
import com.zenbeno.bracelet.hhmmssFormat
import com.zenbeno.bracelet.bean.SportDayBean
import com.zenbeno.bracelet.bean.SportMonthBean
import com.zenbeno.bracelet.util.HealthUnit
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

import java.util.Calendar

/**
 * monthList and itemList are parallel, so the group at index i of itemList takes its header totals
 * from monthList at index i, and both must match in order and count.
 */
class SportBeanAdapter(private val monthList: List<SportMonthBean>,
                       itemList: List<SportItem>,var unit:Int) : ExpandableRecyclerViewAdapter<SportBeanAdapter.SportMonthHolder, SportBeanAdapter.SportDayHolder>(itemList) {
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): SportMonthHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_sport_item, parent, false)
        return SportMonthHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): SportDayHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_sport_detail_item, parent, false)
        return SportDayHolder(view)
    }

    override fun onBindChildViewHolder(holder: SportDayHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        if (group != null) {
            // childIndex is the position inside this group, so it indexes group.items directly,
            // unlike flatPosition.
            val bean = group.items.get(childIndex) as SportDayBean
            holder?.apply {
                // Only 0 gives the km label, and any other value gives mi; the same unit value is
                // passed to miToKm for the conversion.
                if (unit == 0) {
                    itemView.findViewById<TextView>(R.id.stepValue).text = HealthUnit.miToKm(bean.distance, unit) + "km"
                } else {
                    itemView.findViewById<TextView>(R.id.stepValue).text = HealthUnit.miToKm(bean.distance, unit) + "mi"
                }
                itemView.findViewById<TextView>(R.id.timeValue).text = second2HHMMSSFormat(bean.timeLength)
                itemView.findViewById<TextView>(R.id.calValue).text = bean.calorie.toString() + "Kcal"
                // deviceTime is shown through its plain toString, with no date formatting.
                itemView.findViewById<TextView>(R.id.sportTime).text = bean.deviceTime.toString()
            }
        }
    }

    // Formats a duration given in seconds with hhmmssFormat, the hours counted whole
    private fun second2HHMMSSFormat(second: Int): String {
        val calendar = Calendar.getInstance()
        // Clearing drops the current date and time, so the value holds only the given seconds; the
        // lenient Calendar carries overflow, e.g. 3725 seconds become 1 hour, 2 minutes, 5
        // seconds. Its hour of day wraps at a day, so the hours are put in front of its minutes
        // and seconds: 90000 seconds give 25:00:00.
        calendar.clear()
        calendar.set(Calendar.SECOND, second)
        // The first two characters of the formatted time are cut off and replaced by the
        // whole-hour count padded to two digits, so hours past a day are kept.
        return String.format("%02d", second / 3600) + hhmmssFormat.format(calendar.time).substring(2)
    }

    override fun onBindGroupViewHolder(holder: SportMonthHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        if (holder != null) {
            // flatPosition counts visible children of expanded groups, so map it back to the group index
            val bean = monthList.get(expandableList.getUnflattenedPosition(flatPosition).groupPos)
            holder.itemView.findViewById<TextView>(R.id.sportTime).text = bean.time.toString()
            if (unit == 0) {
                // toInt drops any fractional part of the month distance before conversion, so for
                // a Double 1234.9 becomes 1234.
                holder.itemView.findViewById<TextView>(R.id.stepValue).text = HealthUnit.miToKm(bean.distance.toInt(), unit) + "km"
            } else {
                holder.itemView.findViewById<TextView>(R.id.stepValue).text = HealthUnit.miToKm(bean.distance.toInt(), unit) + "mi"
            }
            holder.itemView.findViewById<TextView>(R.id.timeValue).text = second2HHMMSSFormat(bean.timeLength)
            holder.itemView.findViewById<TextView>(R.id.calValue).text = bean.calorie.toString() + "Kcal"
        }
    }

    /**
     * The holders add nothing to the base types, so every bind looks its views up by id again.
     */
    class SportMonthHolder(view: View) : GroupViewHolder(view)
    class SportDayHolder(view: View) : ChildViewHolder(view)
}
