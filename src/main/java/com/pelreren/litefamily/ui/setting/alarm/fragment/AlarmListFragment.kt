/*
 * Lists the alarms read from the bracelet and lets the user add, edit or delete them.
 * initAlarmList loads the list and binds an adapter whose row callback either deletes the alarm or
 * opens it for editing, and both a row tap and the Add header button go through gotoEdit. State
 * for the edit screen passes through the host's AlarmCallback: currentAlarm and isAdd are set
 * before navigating, and alarmList holds a copy of the loaded list that deletions change and write
 * back.
 */
package com.pelreren.litefamily.ui.setting.alarm.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelreren.litefamily.ui.setting.adapter.AlarmListAdapter
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.NewPopupViewUtil
import com.zenbeno.core.util.ToastUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 说明：闹钟列表
 */
class AlarmListFragment : BaseFragment() {
    /**
     * Inflates its own layout and starts the load here, so BaseFragment's layout() and initView
     * path is not used, and the load begins before onViewCreated sets the title.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(com.htstar.cnked.R.layout.fragment_alarm_list, container, false)
        initAlarmList(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is the third entry of the shared settings item array.
        baseCallback.updateTitle(resources.getStringArray(com.htstar.cnked.R.array.setting_items)[2])
        baseCallback.onRightClicked(
            getString(com.zenbeno.core.R.string.add)
        ) {
            // A fresh Alarm replaces whatever currentAlarm held from an earlier edit, and index -1
            // goes with it because a new alarm has no row in the list.
            callback.currentAlarm = Alarm().also {
                it.alarmType = 1
            }
            gotoEdit(view, true, -1)
        }
    }

    /**
     * 初始化列表
     */
    fun initAlarmList(view: View) {
        // Loading is stopped at the top of the result callback, before the isAdded check, so it is
        // stopped even when the user has left the screen.
        baseCallback.startLoading()
        BraceletHelper.getAlarmList { alarmList ->
            baseCallback.stopLoading()
            // Nothing is shown once the user has left the screen.
            if (!isAdded) return@getAlarmList
            // A null result leaves the earlier list and callback.alarmList as they were; an empty
            // one is shown, so a deleted last alarm leaves the list.
            if (alarmList.isNullOrEmpty()) {//保护
                ToastUtil.show(context, getString(com.zenbeno.core.R.string.no_alarm_information))
                if (alarmList == null) return@getAlarmList
            }
            // callback.alarmList is a separate copy that deletions change, while the adapter and
            // row taps keep the list as received until the next reload.
            callback.alarmList = ArrayList(alarmList)
            // The RecyclerView is found in the view passed in at creation, so each reload binds a
            // new adapter to the same list view.
            val recyclerView = view.findViewById<RecyclerView>(com.lorvatix.cnfamily.R.id.alarmList)
            recyclerView.adapter = AlarmListAdapter(
                alarmList
            ) { index, isDel ->
                if (isDel) {
                    val text = getString(com.zenbeno.core.R.string.alarm_delete)
                    // Deletion runs only after the user confirms in the dialog; a false answer
                    // changes nothing.
                    NewPopupViewUtil.showHintDialog(requireContext(), view, text) {
                        if (it) {
                            // This scope is not tied to the fragment's lifecycle, which is why the
                            // view is checked after the write.
                            CoroutineScope(Dispatchers.Main).launch {
                                baseCallback.startLoading()
                                // The whole remaining list is written back, not just the removed
                                // item; a failed write puts the item back where it was shown.
                                val removed = callback.alarmList.removeAt(index)
                                val succeed = BraceletHelper.updateAlarmList(callback.alarmList)
                                baseCallback.stopLoading()
                                if (!succeed) callback.alarmList.add(index, removed)
                                // Nothing is shown once the user has left the screen.
                                if (this@AlarmListFragment.view == null) return@launch
                                if (succeed) {
                                    ToastUtil.show(
                                        context,
                                        getString(com.zenbeno.core.R.string.alarm_delete_succeed)
                                    )
                                    // After a successful write the list is fetched again from the
                                    // bracelet instead of being trimmed in the adapter: deleting
                                    // row 1 of three alarms writes the other two and then reloads
                                    // them.
                                    initAlarmList(view)
                                }
                            }
                        }
                    }
                } else {
                    // Editing passes the row's list position, where an add passes -1.
                    callback.currentAlarm = alarmList[index]
                    gotoEdit(view, false, index)
                }
            }
            recyclerView.layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * 跳转到编辑
     */
    fun gotoEdit(view: View, isAdd: Boolean, index: Int) {
        // isAdd travels through the shared callback and the position travels in the navigation
        // arguments under "index", and both are set before navigate is called.
        callback.isAdd = isAdd
        val navController = Navigation.findNavController(view)
        val bundle = Bundle().also {
            it.putInt("index", index)
        }
        navController.navigate(com.htstar.cnked.R.id.action_add_alarm, bundle)
    }
}
