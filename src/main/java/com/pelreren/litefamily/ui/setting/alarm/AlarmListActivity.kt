/*
 * Hosts the alarm screens and keeps the editing state it exposes through AlarmCallback. The back
 * image pops the navigation stack, and closes the activity only when nothing is left to pop.
 */
package com.pelreren.litefamily.ui.setting.alarm

import android.widget.ImageView
import androidx.navigation.Navigation
import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.htstar.cnked.R
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm

class AlarmListActivity: NewBaseActivity(),AlarmCallback {

    private var currentEdit: String? = null // 当前是编辑哪个item

    /**
     * Must be set through currentAlarm before anything reads it; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editedItem: Alarm

    private var isAddAlarm: Boolean = false

    private var alarmItems: ArrayList<Alarm> = arrayListOf()

    override var isAdd: Boolean
        get() = isAddAlarm
        set(value) {isAddAlarm = value}

    override var currentAlarm: Alarm
        get() = editedItem
        set(value) {editedItem = value}

    override var alarmList: ArrayList<Alarm>
        get() = alarmItems
        set(value) {alarmItems = value}

    override fun setContentViewId() = R.layout.activity_alarm_list

    override fun initView() {
        findViewById<ImageView>(com.lorvatix.cnfamily.R.id.base_image_back).setOnClickListener {
            // popBackStack returns false at the graph's start destination, so back then leaves the
            // activity.
            if (!Navigation.findNavController(this, R.id.fragment).popBackStack())
                finish()
        }
    }
}
