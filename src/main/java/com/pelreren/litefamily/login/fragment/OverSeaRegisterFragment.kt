/*
 * Serves two flows from one screen, chosen by the boolean "isRegister" argument: email
 * registration or password reset. initView reads the flag, wires every listener through
 * initListener, then sets the title, colors and button text for that mode. The verification button
 * checks the email format and asks RequestUtil to send a code; a successful send starts the
 * countdown. The submit button runs verify, then calls register or resetPwd with the email, code
 * and password. The countdown timer is created in initListener and cancelled in onDestroyView, so
 * initView must run before the view is destroyed.
 */
package com.pelreren.litefamily.login.fragment

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import com.pelreren.litefamily.ui.activity.web.HelpWebViewActivity
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.pelreren.util.RequestUtil
import com.zenbeno.core.R
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.ToastUtil
import com.zenbeno.core.util.Utils

class OverSeaRegisterFragment : BaseFragment() {
    /**
     * Set once in initView from the fragment arguments; a missing bundle or key gives false, which
     * means reset mode. It is also passed to the code request, so the server learns which flow
     * asked.
     */
    private var isRegister = false
    /**
     * Created in initListener and cancelled in onDestroyView; the lateinit access throws if
     * initListener never ran.
     */
    private lateinit var timer: MyTimer

    override fun initView(view: View) {
        isRegister = arguments?.getBoolean("isRegister") ?: false
        initListener(view)
        val text = if (isRegister) {
            getString(R.string.regist)
        } else {
            getString(R.string.find_pw)
        }
        baseCallback.updateTitle(text)
        // Reset mode switches the host colors to white and black, relabels the submit button and
        // password hint, and hides the user protocol link. Registration only relabels the submit
        // button.
        if (!isRegister) {
            baseCallback.updateTitle(getString(R.string.find_pw))
            loginCallback.changeColor(com.htstar.cnked.R.color.white, R.color.black)
            loginCallback.changeTitleColor(R.color.black)
            view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_bt).text = getString(R.string.comfire)
            view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd1).hint = getString(R.string.please_input_newpw)
            view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).visibility = View.GONE
        } else {
            view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_bt).text = getString(R.string.regist)
        }
    }

    private fun initListener(view: View) {
        // 60 second countdown on the verification button, ticking every second
        timer = MyTimer(view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification), 60 * 1000, 1000)
        // Html.fromHtml renders the markup inside the protocol_policy string, so the text shows
        // formatted rather than as raw tags.
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).text =
            Html.fromHtml(getString(R.string.protocol_policy))
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(activity, HelpWebViewActivity::class.java)
                AppConstantUtil.TYPE_HTML = 2
                startActivity(intent)
            }
        })
        // Starts activated; it is set to false only after a code has been sent successfully.
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification).isActivated = true
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clickable is turned off at once so quick repeated taps cannot send a second
                    // request. It is turned back on when the format check fails and again when the
                    // request returns.
                    view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification).isClickable =
                        false
                    // The field is named phone, but its text must pass Utils.isEmail, so the code
                    // goes to an email address.
                    val phone =
                        view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone).text.toString()
                    if (!Utils.isEmail(phone)) {
                        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification).isClickable =
                            true
                        ToastUtil.show(view.context, getString(R.string.email_format_error))
                        return
                    }
                    baseCallback.startLoading()
                    RequestUtil.getSingleRequest()
                        .getVerificationCodeEmail(view.context, phone, isRegister, true) {
                            baseCallback.stopLoading()
                            view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification).isClickable = true
                            if (it) {
                                timer.start()
                                view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification).isActivated =
                                    false
                            }
                        }
                }
            })


        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_bt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The block runs only after verify has passed, which means the passwords match and
                // the code has exactly four characters.
                verify(view) {
                    val pwd = view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd1).text.toString().trim()
                    val pwd2 = view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd2).text.toString().trim()
                    if (pwd != pwd2) {
                        ToastUtil.show(view.context, getString(R.string.ps_consistent))
                    }
                    val phone =
                        view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone).text.toString()
                    val code =
                        view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_verification).text.toString().trim()
                    // Each request callback stops loading, on success and on failure alike.
                    baseCallback.startLoading()
                    if (isRegister) {
                        // On success the first-run profile screens follow; failures show the
                        // server message.
                        RequestUtil.getSingleRequest()
                            .register(phone, code, pwd) { isSuccess, message ->
                                baseCallback.stopLoading()
                                if (!isSuccess) {
                                    ToastUtil.show(view.context, message)
                                } else {
                                    Navigation.findNavController(view).navigate(com.htstar.cnked.R.id.action_register_succeed)
                                }
                            }
                    } else {
                        // A successful reset pops back to the previous screen. A failure shows the
                        // server message and leaves the form filled in.
                        RequestUtil.getSingleRequest()
                            .resetPwd(phone, code, pwd) { isSuccess, message ->
                                baseCallback.stopLoading()
                                if (isSuccess) {
                                    Navigation.findNavController(view).navigateUp()
                                } else {
                                    ToastUtil.show(view.context, message)
                                }
                            }
                    }
                }
            }
        })
    }

    /**
     * Runs its checks in order, and the first one that fails shows a toast and returns without
     * invoking callback. First, the trimmed passwords must be equal; two empty fields count as
     * equal. Second, the trimmed code must be exactly 4 characters long. For example, " 1234 "
     * passes, while "123" or "12345" fails.
     */
    internal fun verify(view: View, callback: () -> Unit) {
        val pwd = view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd1).text.toString().trim()
        val pwd2 = view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd2).text.toString().trim()
        if (pwd != pwd2) {
            ToastUtil.show(view.context, getString(R.string.ps_consistent))
            return
        }
        val code = view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_verification).text.toString().trim()
        if (code.length != 4) {
            ToastUtil.show(view.context, getString(R.string.phone_number_errory))
            return
        }
        callback.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops the countdown once the view and its button are gone.
        timer.cancel()
    }

    override fun layout(): Int {
        // Both modes use this same layout; initView relabels its views for the chosen mode.
        return com.htstar.cnked.R.layout.fragment_reset_pwd
    }
}
