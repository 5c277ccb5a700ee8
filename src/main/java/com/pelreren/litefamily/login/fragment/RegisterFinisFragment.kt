/*
 * Final registration screen: its submit button opens MainActivity and finishes the hosting
 * activity, so pressing back from the main screen does not return to the registration flow.
 */
package com.pelreren.litefamily.login.fragment

import android.content.Intent
import android.view.View
import android.widget.Button
import com.lorvatix.cnfamily.R
import com.pelreren.litefamily.ui.activity.MainActivity
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.htstar.cnked.R as AppR
import com.zenbeno.core.R as CoreR

class RegisterFinisFragment: BaseFragment() {
    override fun layout() = AppR.layout.fragment_register_finish

    override fun initView(view: View) {
        super.initView(view)
        view.findViewById<Button>(R.id.submit).setOnClickListener {
            startActivity(Intent(activity,MainActivity::class.java))
            activity?.finish()
        }
        loginCallback.changeColor(AppR.color.white, CoreR.color.black)
    }
}
