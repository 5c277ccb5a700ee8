/*
 * Collects the user's sex and birth month during registration and uploads them for the device.
 * initView starts an asynchronous lookup that fills did, locks back navigation and then wires the
 * listeners. Taps on the icons and the wheel update sex and birth. The next button posts both
 * values with did and, on code 0, navigates on with did in the bundle.
 */
package com.pelreren.litefamily.login.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import com.lorvatix.cnfamily.R
import com.google.gson.Gson
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.zenbeno.core.bean.SettingInfoBean
import com.zenbeno.core.http.HttpParams
import com.zenbeno.core.http.HttpRequest
import com.zenbeno.core.util.NewPopupViewUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.util.ToastUtil
import com.htstar.cnked.R as AppR
import com.zenbeno.core.R as CoreR

class Profile1Fragment: BaseFragment() {
    /**
     * "1" is male and "0" is female, matching the two icon listeners; these defaults are sent if
     * the user never taps either icon.
     */
    var sex = "1"
    var birth = "1985-05-01"
    var did: String? = null
    override fun layout() = AppR.layout.fragment_profile1

    override fun initView(view: View) {
        super.initView(view)
        getDeviceInfo()
        baseCallback.updateTitle(getString(CoreR.string.sex_or_birthday))
        loginCallback.changeColor(AppR.color.white, CoreR.color.black)
        baseCallback.leftBtnVisibility(View.GONE)
        // Back is disabled together with the hidden left button, so this step can only be left
        // through the next button.
        loginCallback.canBack = false
        initListener(view)
    }

    private fun initListener(view: View) {
        view.findViewById<ImageView>(R.id.maleIcon).setOnClickListener {
            view.findViewById<View>(R.id.maleClicked).visibility = View.VISIBLE
            view.findViewById<View>(R.id.femaleClicked).visibility = View.GONE
            sex = "1"
        }
        view.findViewById<ImageView>(R.id.femaleIcon).setOnClickListener {
            view.findViewById<View>(R.id.maleClicked).visibility = View.GONE
            view.findViewById<View>(R.id.femaleClicked).visibility = View.VISIBLE
            sex = "0"
        }
        view.findViewById<TextView>(R.id.breath).setOnClickListener {
            NewPopupViewUtil.showDoubleWheelDialog(
                view.context,
                view,
                85,
                1900,
                2020,
                5,
                0,
                12
            ) { year, month ->
                val value = "$year-$month"
                val textView = view.findViewById<TextView>(R.id.breath)
                textView.text = value
                // The day is always 01 and no padding is applied: if the wheel returns 1990 and 3,
                // the label shows 1990-3 and birth becomes 1990-3-01.
                birth = "$value-01"
            }
        }
        view.findViewById<Button>(R.id.nextBtn).setOnClickListener {
            baseCallback.startLoading()
            val setDeviceInfo = HttpRequest.setDeviceInfo(sex, birth, null, null, did)
            HttpRequest.post(setDeviceInfo) { code, result ->
                baseCallback.stopLoading()
                // Loading stops for every response; only code 0 moves on, and any other code
                // leaves the user on this page without a message.
                if(code == 0){
                    val controller = Navigation.findNavController(view)
                    val bundle = Bundle()
                    // Profile2Fragment reads this "did" key from its arguments.
                    bundle.putString("did", did)
                    controller.navigate(AppR.id.action_next_profile,bundle)
                }

            }
        }
    }

    private fun getDeviceInfo() {
        // Runs asynchronously, so did stays null until a code 0 response parses to a non-null
        // bean; a tap on next before then posts a null did.
        HttpRequest.post(HttpParams.getDeviceInfo(SharedPreferencesUtils.getUniqueCode())){ code, result ->
            if(code == 0){
                val settingInfo = Gson().fromJson(result, SettingInfoBean::class.java)
                if(settingInfo != null){
                    did = settingInfo.did
                }else{
                    // Gson returns null for empty input, so the raw result text is shown as a
                    // toast instead.
                    ToastUtil.show(activity,result)
                }
            }
        }
    }
}
