/*
 * A fragment that shows the forgot-password layout and leaves all view setup to BaseFragment.
 */
package com.pelreren.litefamily.login.fragment

import android.view.View
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.htstar.cnked.R

class ForgetPwdFragment : BaseFragment() {
    override fun layout(): Int {
        return R.layout.fragment_forget_pwd
    }
    override fun initView(view:View) {
        super.initView(view)
    }
}
