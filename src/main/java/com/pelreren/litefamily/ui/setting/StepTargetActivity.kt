/*
 * Shows and saves this device's daily step target. initView first registers the click handler. It
 * then requests the stored target for Utils.getUniqueCode() and writes the response's "steps"
 * value into stepDesc. Tapping view_1 opens a wheel picker over step_items. The chosen value is
 * posted with the same unique code, and stepDesc shows the new value only once the server accepts
 * it.
 */
package com.pelreren.litefamily.ui.setting

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.htstar.cnked.R
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.http.HttpRequest
import com.zenbeno.core.util.NewPopupViewUtil
import com.zenbeno.core.util.ToastUtil
import com.zenbeno.core.util.Utils

import org.json.JSONObject

class StepTargetActivity : NewBaseActivity() {

    override fun initView() {
        // Entry 0 of setting_items is used as this screen's title.
        val title = resources.getStringArray(R.array.setting_items)[0]
        setTitle(title)
        startLoading()
        initListener()
        val params = HttpParams.getStepTarget(Utils.getUniqueCode())
        HttpRequest.post(params) { errorType, msg ->
            stopLoading()
            // A nonzero errorType means failure, and msg is then shown as the error text;
            // stopLoading has already run, so the spinner clears on both paths.
            if (errorType != 0) {
                ToastUtil.show(this, msg)
                return@post
            }
            // A successful but empty body leaves stepDesc at its layout default.
            if (!TextUtils.isEmpty(msg)) {
                val obj = JSONObject(msg)
                val step = obj.get("steps")
                val stepDesc = findViewById<TextView>(com.lorvatix.cnfamily.R.id.stepDesc)
                stepDesc.text = step.toString()
            }
        }
    }

    private fun initListener() {
        findViewById<View>(com.lorvatix.cnfamily.R.id.view_1).setOnClickListener {
            val array = resources.getStringArray(R.array.step_items)
            val stepDesc: TextView = findViewById(com.lorvatix.cnfamily.R.id.stepDesc)
            // The picker is seeded with the label's current text, so it opens on the loaded or
            // last saved value.
            NewPopupViewUtil.showArrayWheelDialog(this, it, stepDesc.text.toString(), array) { result ->
                val params = HttpParams.setStepTarget(result, Utils.getUniqueCode())
                HttpRequest.post(params) { errorType, msg ->
                    if (errorType != 0) {
                        ToastUtil.show(this, msg)
                    } else {
                        val stepDesc: TextView = findViewById(com.lorvatix.cnfamily.R.id.stepDesc)
                        stepDesc.text = result
                    }
                }
            }
        }
    }

    override fun setContentViewId(): Int = R.layout.activity_step_target

}
