/*
 * Registration screen. On init it recolors through loginCallback, renders the protocol text from
 * an HTML string resource and wires three click handlers. The finish button checks the email and
 * shows loading through baseCallback. It then sends the email, the checkbox flag and the password
 * to RequestUtil; success navigates along action_register_succeed and failure shows the returned
 * message in a toast. The other two handlers open the help web page and toggle password
 * visibility.
 */
package com.pelreren.litefamily.login.fragment

import android.content.Intent
import android.text.Html
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation

import com.lorvatix.cnfamily.R
import com.pelreren.litefamily.ui.activity.web.HelpWebViewActivity
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.pelreren.util.RequestUtil
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.ToastUtil
import com.zenbeno.core.util.Utils

class RegisterFragment : BaseFragment() {
    override fun layout(): Int {
        return com.htstar.cnked.R.layout.fragment_register
    }

    override fun initView(v: View) {
        super.initView(v)

        loginCallback.changeColor(com.zenbeno.core.R.color.color_533481, com.htstar.cnked.R.color.white)
        val tvUserProtocol: TextView = v.findViewById(R.id.tvUserProtocol)
        tvUserProtocol.text =
            Html.fromHtml(getString(com.zenbeno.core.R.string.protocol_policy))

        initListener(v)
    }

    private fun initListener(v: View) {

        v.findViewById<Button>(R.id.finishBtn).setOnClickListener {
            // The password is trimmed but the email is not, so spaces typed around the email are
            // passed to Utils.isEmail as they are.
            val pwd = v.findViewById<EditText>(R.id.editPwd).text.toString().trim()
            val email = v.findViewById<EditText>(R.id.editEmail).text.toString()
            // The checkbox state is sent to register as the string "1" when checked and "0"
            // otherwise.
            val check = if (v.findViewById<CheckBox>(R.id.checkBox).isChecked) "1" else "0"
            //验证邮箱合法性
            if (!Utils.isEmail(email)) {
                ToastUtil.show(v.context, "邮箱格式不正确")
                // Returning here skips startLoading, so an invalid email never shows the loading
                // indicator or sends a request.
                return@setOnClickListener
            }

            baseCallback.startLoading()
            // The loading indicator is stopped before branching, so it clears on both outcomes;
            // message is shown on failure.
            RequestUtil.getSingleRequest().register(email, check, pwd) { isSuccess, message ->
                baseCallback.stopLoading()
                if (isSuccess)
                    Navigation.findNavController(v).navigate(com.htstar.cnked.R.id.action_register_succeed)
                else
                    ToastUtil.show(v.context, message)
            }
        }

        v.findViewById<TextView>(R.id.tvUserProtocol).setOnClickListener {
            val intent = Intent(activity, HelpWebViewActivity::class.java)
            // The page type is passed through this shared static field, not through the intent, so
            // it must be written before startActivity.
            AppConstantUtil.TYPE_HTML = 2 // 用户服务条款
            startActivity(intent)
        }

        v.findViewById<ImageView>(R.id.pwdVisible).setOnClickListener {
            val pwd = v.findViewById<EditText>(R.id.editPwd)
            // The infix or binds tighter than ==, so this compares inputType with the combined
            // hidden-password value. Only an exact match switches to visible text with the hide
            // icon; any other type, including the visible one, switches back to hidden with the
            // show icon.
            if (pwd.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                v.findViewById<ImageView>(R.id.pwdVisible).setImageResource(com.zenbeno.core.R.drawable.ic_pwd_hide)
                v.findViewById<EditText>(R.id.editPwd).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                v.findViewById<ImageView>(R.id.pwdVisible).setImageResource(com.zenbeno.core.R.drawable.ic_pwd_show)
                v.findViewById<EditText>(R.id.editPwd).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
    }
}
