/*
 * Lets the user choose between two units, showing the stored choice and sending a new choice to
 * the server. On start the stored unit is read and marked. Tapping a row moves the mark at once,
 * while the stored unit, the bracelet distance unit and the health preference change only when the
 * request reports success.
 */
package com.pelreren.litefamily.ui.setting

import android.view.View
import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.pelreren.util.RequestUtil
import com.htstar.cnked.R
import com.zenbeno.bracelet.util.HealthSP
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_unit_setting.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnitSettingActivity : NewBaseActivity() {
    override fun initView() {
        val title = resources.getStringArray(R.array.setting_items)[6]
        setTitle(title)
        CoroutineScope(Dispatchers.Main).launch {
            val unit: Int = SharedPreferencesUtils.getAreaUnit()
            showSelectUnit(unit)
        }
        view_1.setOnClickListener {
            updateUnit(0)
            showSelectUnit(0)
        }
        view_2.setOnClickListener {
            updateUnit(1)
            showSelectUnit(1)
        }

    }

    private fun showSelectUnit(unit: Int) {
        // 0 marks the metric row; any other value, not only 1, marks the imperial row.
        if (unit == 0) {
            iv_metric.visibility = View.VISIBLE
            iv_imperial.visibility = View.INVISIBLE
        } else {
            iv_metric.visibility = View.INVISIBLE
            iv_imperial.visibility = View.VISIBLE
        }
    }

    override fun setContentViewId(): Int {
        return R.layout.activity_unit_setting
    }

    private fun updateUnit(unit: Int){
        RequestUtil.getSingleRequest()
            .updateUnit(SharedPreferencesUtils.getUserName(), unit.toString()
            ) { success, _ ->
                if (success) {
                    // On success the unit is written to these three stores in turn. On failure
                    // none of them is written, but the mark that the click set stays where it is.
                    SharedPreferencesUtils.setAreaUnit(unit)
                    BraceletHelper.setDistanceUnit(unit)
                    HealthSP.setUserUnit(unit)
                }
            }
    }
}
