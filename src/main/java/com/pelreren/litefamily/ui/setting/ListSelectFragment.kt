/*
 * Shows a list of resource strings next to a parallel BooleanArray of selections, used either to
 * pick one alarm type or to toggle weekdays. The "editType" argument picks the strings and seeds
 * the flags: alarm types mark the current alarm's type, and weekdays copy flags from the alarm or
 * long-sit model, depending on the host. With "single" false, a save button in the top bar writes
 * the edited weekdays back and pops the back stack. With "single" true, a tap stores the alarm
 * type and pops at once. Any other editType binds nothing.
 */
package com.pelreren.litefamily.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelreren.litefamily.ui.setting.adapter.StringListAdapter
import com.pelreren.litefamily.ui.setting.alarm.AlarmCallback
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.htstar.cnked.R

class ListSelectFragment : BaseFragment() {
    private lateinit var selectedList: BooleanArray

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.activity_list_select, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val single = arguments?.getBoolean("single") ?: false
        val editType = arguments?.getString("editType") ?: "weekdays"

        val list: List<String>? = when (editType) {
            "noticeType" -> {
                resources.getStringArray(R.array.alarm_types).asList().also {
                    selectedList = BooleanArray(it.size)
                    // alarmType is 1-based, so type 1 marks index 0.
                    selectedList[callback.currentAlarm.alarmType - 1] = true
                }
            }
            "weekdays" -> {
                // The host activity decides which model supplies the weekday flags. A copy is
                // edited, so only save changes the model.
                selectedList = if (context is AlarmCallback) {
                    callback.currentAlarm.weekRepeat.copyOf()
                } else {
                    // Fails here when the host has no long-sit data yet.
                    longSitCallback.longSit?.weeks?.copyOf() ?: throw NullPointerException()
                }
                resources.getStringArray(R.array.weekdays).asList()
            }
            else -> null
        }

        if (list != null) {
            if (!single) {
                // 非单选的情况下，顶部右上角显示一个保存按钮
                baseCallback.onRightClicked(getString(com.zenbeno.core.R.string.keep)) {
                    if (editType == "weekdays") {
                        if(context is AlarmCallback) {
                            // The whole edited array replaces the model's weekday flags, and only
                            // on save.
                            callback.currentAlarm.weekRepeat = selectedList
                        } else {
                            longSitCallback.longSit?.weeks = selectedList
                        }
                    }

                    Navigation.findNavController(view).popBackStack()
                }
            } else baseCallback.hideRightBtn()

            // 单选，点击列表，赋值并返回；非单选，点击列表，勾选。
            requireView().findViewById<RecyclerView>(com.lorvatix.cnfamily.R.id.list)
                .adapter = StringListAdapter(list, selectedList.asList()) { v, index ->
                v.visibility = if (selectedList[index]) View.GONE else View.VISIBLE
                selectedList[index] = selectedList[index].not()

                // 单选的情况下直接返回值
                if (single) {
                    if (editType == "noticeType") {
                        // Inverse of the seeding above: index 0 is stored as type 1.
                        callback.currentAlarm.alarmType = index + 1
                    }

                    // In single mode only noticeType writes a value; any other type returns
                    // without saving.
                    Navigation.findNavController(v).popBackStack()
                }
            }

            val layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(com.lorvatix.cnfamily.R.id.list)
                .layoutManager = layoutManager
        }

    }
}
