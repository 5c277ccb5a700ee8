/*
 * Shows the first step of the QR code setup. Its finish button goes to the next step through the
 * action_next_step action on the view's NavController.
 */
package com.pelreren.litefamily.ui.qrcode

import android.view.View
import androidx.navigation.Navigation
import com.lorvatix.cnfamily.R
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment

class QRStep1Fragment : BaseFragment() {

    override fun initView(view: View) {
        super.initView(view)
        view.findViewById<View>(R.id.finishBtn).setOnClickListener {
            Navigation.findNavController(view)
                .navigate(com.htstar.cnked.R.id.action_next_step)
        }
    }

    override fun layout(): Int {
        return com.htstar.cnked.R.layout.layout_qrcode_step_1
    }
}
