/*
 * Drives the account-binding screen, which links the user identified by the incoming token and
 * openType to either an existing account or a new one. initView reads the arguments, applies the
 * existing-account setup, then wires mode switching. Domestic builds go straight to a phone-only
 * form, while overseas builds switch between the existing-account and new-account forms with a
 * tab. Each mode rebinds the same bind button and protocol text view, so the last setup applied
 * decides what a tap does. Results come back through RequestUtil callbacks, which stop the loading
 * indicator and then navigate, open MainActivity and finish, or show the error message.
 */
package com.pelreren.litefamily.login.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.android.material.tabs.TabLayout
import com.pelreren.litefamily.ui.activity.MainActivity
import com.pelreren.litefamily.ui.activity.web.HelpWebViewActivity
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.pelreren.util.RequestUtil
import com.zenbeno.core.R
import com.zenbeno.core.util.AppConstantUtil
import com.zenbeno.core.util.ToastUtil
import com.zenbeno.core.util.Utils

class BindFragment : BaseFragment(){
    /**
     * Read from the "userId" argument and empty when it is absent. It is passed as-is to every
     * bind request.
     */
    lateinit var token:String
    /**
     * Defaults to "0" when the argument is missing and is forwarded unchanged to the bind
     * requests.
     */
    lateinit var openType:String
    override fun layout(): Int {
        return com.htstar.cnked.R.layout.fragment_bind
    }

    override fun initView(view: View) {
        baseCallback.updateTitle(getString(com.zenbeno.core.R.string.account_bind))
        token=arguments?.getString("userId")?:""
        openType=arguments?.getString("openType")?:"0"
        // Runs before initListener, so the form starts in existing-account mode. In domestic
        // builds changeBindPhone then replaces these click listeners but keeps the button text set
        // here.
        changeOldUser(view)
        initListener(view)
    }

    private fun initListener(view: View) {
        if(!loginCallback.isOversea){
            changeBindPhone(view)
        }else{
            view.findViewById<TabLayout>(com.lorvatix.cnfamily.R.id.tab).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab falls through to the new-account form, so only a tab at position
                    // 0 restores the existing-account form.
                    if(tab!=null&&tab.position==0) {
                        changeOldUser(view)
                    }else{
                        changeNewUser(view)
                    }
                }
            })
        }
    }

    /**
     * Phone-only bind form. It hides the tab strip, the password field and its divider, then takes
     * over the bind button and the protocol link.
     */
    private fun changeBindPhone(view:View){
        view.findViewById<TabLayout>(com.lorvatix.cnfamily.R.id.tab).visibility= View.GONE
        view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone).hint=getString(com.zenbeno.core.R.string.please_input_phonenumber)
        view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd1).visibility= View.GONE
        view.findViewById<View>(com.lorvatix.cnfamily.R.id.divide3).visibility= View.GONE
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).text= (Html.fromHtml(getString(com.zenbeno.core.R.string.protocol_policy)))
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).setOnClickListener {
            val intent=Intent(activity,HelpWebViewActivity::class.java)
            // Sets the shared TYPE_HTML value to 2 right before launching the help page.
            AppConstantUtil.TYPE_HTML=2
            startActivity(intent)
        }
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.bindBtn).setOnClickListener {
            var loginPhone=view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone).text.toString()
            // An empty number, or one that fails Utils.checkPhone, stops here with a toast and
            // sends no request.
            if(loginPhone.isEmpty()||!Utils.checkPhone(loginPhone)){
                ToastUtil.show(view.context,getString(com.zenbeno.core.R.string.phonenum_verification_error))
                return@setOnClickListener
            }
            // Sends the phone with a null email and an empty checkbox flag, plus the trimmed text
            // of the hidden password field.
            RequestUtil.getSingleRequest().bindNewEmailAccount(loginPhone,null,"",view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd1).text.toString().trim(),token,openType){
                isSucceed, msg ->
                baseCallback.stopLoading()
                if(isSucceed){
                    // A success whose message equals "0" goes to the bind-success destination. Any
                    // other success message opens MainActivity and closes this activity.
                    if(TextUtils.equals(msg,"0")) {
                        Navigation.findNavController(view)
                            .navigate(com.htstar.cnked.R.id.action_bind_succeed)
                    }else{
                        startActivity(Intent(activity,MainActivity::class.java))
                        activity?.finish()
                    }
                }else{
                    ToastUtil.show(activity,msg)
                }
            }
        }

    }

    /**
     * New-account form. It relabels the bind button, shows the checkbox row and points the
     * protocol link at the help page.
     */
    private fun changeNewUser(view:View){
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.bindBtn).text=getString(com.zenbeno.core.R.string.register_bind)
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.bindBtn).setOnClickListener {
            var accont=view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone).text.toString()
            // Only input accepted by Utils.isEmail is sent. Anything else shows a toast and
            // returns before loading starts.
            if(!Utils.isEmail(accont)){
                ToastUtil.show(view.context,getString(com.zenbeno.core.R.string.email_ps_errory))
                return@setOnClickListener
            }
            baseCallback.startLoading()
            // The checkbox state is sent as "1" when checked and "0" otherwise, with a null phone
            // and the trimmed password.
            RequestUtil.getSingleRequest().bindNewEmailAccount(null,accont,if(view.findViewById<CheckBox>(com.lorvatix.cnfamily.R.id.checkBox).isChecked) "1" else "0",view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd1).text.toString().trim(),token,openType){
                isSucceed, msg ->
                baseCallback.stopLoading()
                if(isSucceed){
                    Navigation.findNavController(view)
                        .navigate(com.htstar.cnked.R.id.action_bind_succeed)
                }else{
                    ToastUtil.show(activity,msg)
                }
            }
        }
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).text= (Html.fromHtml(getString(com.zenbeno.core.R.string.protocol_policy)))
        view.findViewById<CheckBox>(com.lorvatix.cnfamily.R.id.checkBox).visibility= View.VISIBLE
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.checkboxText).visibility= View.VISIBLE
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).setOnClickListener {
            val intent=Intent(activity,HelpWebViewActivity::class.java)
            AppConstantUtil.TYPE_HTML=2
            startActivity(intent)
        }
    }
    /**
     * Existing-account form. It sends name and password untrimmed and unvalidated, and reuses the
     * protocol view as a forgot-password link.
     */
    private fun changeOldUser(view:View){
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.bindBtn).text=getString(com.zenbeno.core.R.string.bind_account)
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.bindBtn).setOnClickListener {
            var name=view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone).text.toString()
            var pass=view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.pwd1).text.toString()
            baseCallback.startLoading()
            RequestUtil.getSingleRequest().bindOldEmailPhoneAccount(name,pass,token,openType){
                isSucceed, msg ->
                baseCallback.stopLoading()
                if(isSucceed){
                    startActivity(Intent(activity,MainActivity::class.java))
                    activity?.finish()
                }else{
                    ToastUtil.show(activity,msg)
                }
            }
        }
        // Hiding the checkbox row undoes what changeNewUser shows when the user switches back to
        // tab 0.
        view.findViewById<CheckBox>(com.lorvatix.cnfamily.R.id.checkBox).visibility= View.GONE
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.checkboxText).visibility= View.GONE
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).text=getString(com.zenbeno.core.R.string.forgot_password)
        view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.tvUserProtocol).setOnClickListener {
            var controller=Navigation.findNavController(view)
            var bundle=Bundle()
            // The bundle carries isRegister set to false to the forgot-password destination.
            bundle.putBoolean("isRegister",false)
            controller.navigate(com.htstar.cnked.R.id.action_forget_pwd,bundle)
        }
    }
}
