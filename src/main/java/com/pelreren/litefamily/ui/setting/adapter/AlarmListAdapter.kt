/*
 * Shows alarms as rows with time, type, repeat days and an on/off switch. Each bind fills a row
 * from its alarm. It also wires the switch so that a toggle changes the alarm's flag, sends the
 * whole list to the bracelet and shows a toast on success. Clicks and long clicks go to
 * onItemClicked.
 */
package com.pelreren.litefamily.ui.setting.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelreren.util.AppUtil
import com.htstar.cnked.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.ResourcesUtil
import com.zenbeno.core.util.ToastUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm
import kotlinx.android.synthetic.main.layout_alarm_item.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlarmListAdapter(
        private val items: List<Alarm>?,
        private val onItemClicked: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<AlarmListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_alarm_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (items != null) {
            val view = holder.view
            val item = items[position]
            // Hour and minute are not zero-padded, so 7 and 5 show as 7:5.
            view.timeTv.text = "${item.alarmHour}:${item.alarmMinute}"
            // Type 0 is rewritten to 1 on the alarm itself. The type then serves as a one-based
            // index, so type 1 reads entry 0 of alarm_types.
            if (item.alarmType == 0) item.alarmType = 1
            view.typeTv.text = view.context.resources.getStringArray(R.array.alarm_types)[item.alarmType - 1]
            val weekBuilder = StringBuilder()
            val weekdays = view.context.resources.getStringArray(R.array.weekdays)
            // Each true flag at index i adds weekdays[i] and a space. The text therefore ends with
            // a space, and it is empty when no day repeats.
            item.weekRepeat.forEachIndexed { index, repeat ->
                if (repeat) weekBuilder.append(weekdays[index]).append(" ")
            }
            view.cycleTv.text = weekBuilder.toString()

            // The recycled row's listener belongs to the alarm bound before; it must not hear this.
            view.enableAlarmSw.setOnCheckedChangeListener(null)
            view.enableAlarmSw.isChecked = item.on_off
            view.enableAlarmSw.setOnCheckedChangeListener { _, isChecked ->
                CoroutineScope(Dispatchers.Main).launch {
                    item.on_off = isChecked
                    // The whole list is sent, including the flag that was just changed. If this
                    // returns false, no toast appears and the flag stays changed.
                    if (BraceletHelper.updateAlarmList(items)) {
                        ToastUtil.show(
                                view.context
                                , ResourcesUtil.getString(
                                AppUtil
                                    .context(), com.zenbeno.core.R.string.alarm_clock_update_succeed
                        )
                        )
                    }
                }
            }

            // The position is the one captured at bind time. false marks a plain click and true a
            // long click, whose listener returns true to consume the event.
            view.setOnClickListener { onItemClicked.invoke(position, false) }
            view.setOnLongClickListener {
                onItemClicked.invoke(position, true)
                true
            }
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
