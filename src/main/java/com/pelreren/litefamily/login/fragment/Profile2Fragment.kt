/*
 * Collects height and weight in metric or imperial units, depending on the stored area unit, and
 * uploads them. initView reads unit and the did passed on by the previous step before calling
 * initListener, because initListener picks ranges and labels from unit. The wheel dialogs update
 * currentHeight and currentWeight and their labels. The next button converts imperial values,
 * posts them with did, and on code 0 moves to the finish screen.
 */
package com.pelreren.litefamily.login.fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation
import com.lorvatix.cnfamily.R
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.zenbeno.core.http.HttpRequest
import com.zenbeno.core.util.NewPopupViewUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.util.UnitUtil
import com.htstar.cnked.R as AppR
import com.zenbeno.core.R as CoreR

class Profile2Fragment : BaseFragment() {
    var did: String? = null
    /**
     * 0 means metric; 1 switches to the imperial defaults and ranges in initListener.
     */
    var unit = 0
    /**
     * The starting values and ranges below are metric, in centimetres and kilograms.
     */
    var currentHeight = 175
    var currentWeight = 57
    var minHeight = 140
    var maxHeight = 210
    var minWeight = 30
    var maxWeight = 240
    override fun layout() = AppR.layout.fragment_profile2

    override fun initView(view: View) {
        super.initView(view)
        unit = SharedPreferencesUtils.getAreaUnit()
        did = arguments?.getString("did")
        baseCallback.updateTitle(getString(CoreR.string.height_weight))
        loginCallback.changeColor(AppR.color.white, CoreR.color.black)
        baseCallback.hideRightBtn()
        initListener(view)
    }

    private fun initListener(view: View) {
        if (unit == 1) {
            // Imperial height is kept in tenths of a foot, so 60 displays as 6.0ft and the range
            // 30..100 covers 3.0ft to 10.0ft; weight is whole pounds.
            currentHeight = 60
            currentWeight = 143
            //Ft in lb
            minHeight = 30
            maxHeight = 100
            minWeight = 60
            maxWeight = 500
        }
        view.findViewById<TextView>(R.id.heightValue).text =
            if (unit == 0) "${currentHeight}cm" else "${currentHeight / 10f}ft"
        view.findViewById<TextView>(R.id.weightValue).text =
            if (unit == 0) "${currentWeight}kg" else "${currentWeight}lb"
        view.findViewById<TextView>(R.id.heightValue).setOnClickListener {
            NewPopupViewUtil.showSingleWheelDialog(
                view.context,
                it,
                currentHeight - minHeight,
                minHeight,
                maxHeight,
                unit == 1
            ) { height ->
                currentHeight = height
                view.findViewById<TextView>(R.id.heightValue).text =
                    if (unit == 0) "${currentHeight}cm" else "${currentHeight / 10f}ft"
            }
        }
        view.findViewById<TextView>(R.id.weightValue).setOnClickListener {
            NewPopupViewUtil.showSingleWheelDialog(
                view.context,
                it,
                currentWeight - minWeight,
                minWeight,
                maxWeight
            ) {
                currentWeight = it
                view.findViewById<TextView>(R.id.weightValue).text =
                    "${currentWeight}${if (unit == 0) "kg" else "lb"}"
            }
        }
        view.findViewById<Button>(R.id.nextBtn).setOnClickListener {
            baseCallback.startLoading()
            // Metric values go out unchanged as strings; imperial values pass through UnitUtil
            // together with the unit before upload.
            val cm =
                if (unit == 0) currentHeight.toString() else UnitUtil.pushHeight(currentHeight.toFloat(), unit)
            val kg =
                if (unit == 0) currentWeight.toString() else UnitUtil.pushWeight(currentWeight.toFloat(), unit)
            // Sex and birth are null here because Profile1Fragment already sent them.
            val setDeviceInfo = HttpRequest.setDeviceInfo(null, null, cm, kg, did)
            HttpRequest.post(setDeviceInfo) { code, _ ->
                baseCallback.stopLoading()
                if (code == 0) {
                    val controller = Navigation.findNavController(view)
                    // No arguments are passed on, since the finish screen reads none.
                    controller.navigate(AppR.id.action_register_finish)
                }
            }
        }
    }
}
