/*
 * Edits one alarm's time, shows its repeat days and notice type, and then writes the whole alarm
 * list to the bracelet. The alarm and the list both live in callback, so wheel changes land on the
 * shared alarm at once. The selection screen opened from the two rows is reached with the same
 * callback state in place. Saving either appends the alarm or replaces the entry at the index
 * argument, then sends the list and leaves the screen only if the update succeeds.
 */
package com.pelreren.litefamily.ui.setting.alarm.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.Navigation
import com.htstar.cnked.R
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.ToastUtil
import com.zenbeno.core.view.wheelview_timer.NumericWheelAdapter
import com.zenbeno.core.view.wheelview_timer.WheelView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddAlarmFragment : BaseFragment() {
    /**
     * -1 means a new alarm; any other value is the position of the alarm being replaced in
     * callback.alarmList.
     */
    private var alarmIndex: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val layout = inflater.inflate(R.layout.activity_add_alarm, container, false)
        // A missing index argument leaves -1, which on save means appending a new alarm (once)
        // instead of replacing one in the list.
        alarmIndex = arguments?.getInt("index") ?: -1
        return layout
    }

    @SuppressLint("SetTextI18n", "DefaultLocale", "CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseCallback.updateTitle(getString(com.zenbeno.core.R.string.add_alarm_notice))
        val hourWheel = requireView().findViewById<WheelView>(com.lorvatix.cnfamily.R.id.hourWheel)
        // The adapter starts at 0, so a wheel item's index equals the hour it shows; alarmHour
        // must lie in 0..23.
        hourWheel.adapter = NumericWheelAdapter(0, 23)
        hourWheel.setVisibleItems(5)
        hourWheel.setCyclic(true)
        hourWheel.currentItem = callback.currentAlarm.alarmHour
        hourWheel.backgroundCallback = {
            com.zenbeno.core.R.drawable.wheel_bg_transparent
        }
        // Writes through to the shared alarm on every change, so a scrolled value stays on it even
        // if the user backs out without saving.
        hourWheel.addChangingListener { _, _, newValue ->
            callback.currentAlarm.alarmHour = newValue
        }

        val minWheel = requireView().findViewById<WheelView>(com.lorvatix.cnfamily.R.id.minWheel)
        minWheel.adapter = NumericWheelAdapter(0, 59)
        minWheel.setVisibleItems(5)
        minWheel.setCyclic(true)
        minWheel.currentItem = callback.currentAlarm.alarmMinute
        minWheel.backgroundCallback = {
            com.zenbeno.core.R.drawable.wheel_bg_transparent
        }
        minWheel.addChangingListener { _, _, newValue ->
            callback.currentAlarm.alarmMinute = newValue
        }

        // This lambda is the save action, passed with the keep label; it copies the wheel
        // positions again so the saved time matches what is shown.
        baseCallback.onRightClicked(getString(com.zenbeno.core.R.string.keep)){
            callback.currentAlarm.let {alarm ->
                alarm.alarmHour = hourWheel.currentItem
                alarm.alarmMinute = minWheel.currentItem
            }
            if (alarmIndex == -1) {
                // A retry after a failed update finds the new alarm in the list already.
                if (callback.alarmList.none { it === callback.currentAlarm }) callback.alarmList.add(callback.currentAlarm)
            } else {
                // alarmIndex must be a valid position in alarmList, or this assignment throws
                // IndexOutOfBoundsException.
                callback.alarmList[alarmIndex] = callback.currentAlarm
            }
            // Loading is shown while the update runs; the list sent already holds the edited
            // alarm.
            CoroutineScope(Dispatchers.Main).launch {
                baseCallback.startLoading()
                val result = BraceletHelper.updateAlarmList(callback.alarmList)
                baseCallback.stopLoading()
                if(result) {
                    ToastUtil.show(context, getString(com.zenbeno.core.R.string.alarm_clock_update_succeed))
                    // Only a successful update leaves the screen; on failure the screen stays, so
                    // saving can be tried again.
                    Navigation.findNavController(view).popBackStack()
                }else
                    ToastUtil.show(context, getString(com.zenbeno.core.R.string.alarm_clock_update_error))
            }
        }
        // alarmType is 1-based: type 1 shows the first alarm_types entry, while 0 or a value past
        // the array leaves the label unchanged.
        val index = callback.currentAlarm.alarmType - 1
        val typeInRange = index >= 0 && index < resources.getStringArray(R.array.alarm_types).size
        if (typeInRange) {
            val noticeTypeDesc = requireView().findViewById<TextView>(com.lorvatix.cnfamily.R.id.noticeDesc)
            noticeTypeDesc.text = resources.getStringArray(R.array.alarm_types)[index]
        }
        //设置闹钟重复
        val weekDays = resources.getStringArray(R.array.weekdays)
        // Walks weekRepeat by position: [true, false, true] gives weekDays[0] and weekDays[2],
        // each followed by a space; weekRepeat needs no more entries than weekdays has.
        var dayIndex = 0
        val currentWeek = StringBuilder()
        callback.currentAlarm.weekRepeat.forEach {
            if (it)
                currentWeek.append(weekDays[dayIndex]).append(" ")
            dayIndex++
        }
        val repeatDesc = requireView().findViewById<TextView>(com.lorvatix.cnfamily.R.id.repeatDesc)
        repeatDesc.text = currentWeek.toString()
        //设置闹钟提醒类型
        val noticeIndex = callback.currentAlarm.alarmType - 1
        val noticeTypeInRange = noticeIndex >= 0 && noticeIndex < resources.getStringArray(R.array.alarm_types).size
        if (noticeTypeInRange) {
            val noticeTypeDesc = requireView().findViewById<TextView>(com.lorvatix.cnfamily.R.id.noticeDesc)
            noticeTypeDesc.text = resources.getStringArray(R.array.alarm_types)[noticeIndex]
        }
        requireView().findViewById<View>(com.lorvatix.cnfamily.R.id.view_1).setOnClickListener {
            val navController = Navigation.findNavController(it)
            val bundle = Bundle()
            // Multi-select for repeat days, single choice for the notice type below; both rows
            // open the same destination, told apart by editType.
            bundle.putBoolean("single", false)
            bundle.putString("editType", "weekdays")
            navController.navigate(R.id.action_alarm_type_select, bundle)
        }

        requireView().findViewById<View>(com.lorvatix.cnfamily.R.id.view_2).setOnClickListener {
            val navController = Navigation.findNavController(it)
            val bundle = Bundle()
            bundle.putBoolean("single", true)
            bundle.putString("editType", "noticeType")
            navController.navigate(R.id.action_alarm_type_select, bundle)
        }
    }
}
