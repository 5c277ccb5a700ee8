/*
 * Drives the login screen: it sets field hints, shows a cached or freshly requested ad banner, and
 * wires phone/code or email/password login plus Facebook, Twitter and WeChat buttons. Before
 * starting the Facebook or Twitter SDK flow, the click handler records mLoginType.
 * onActivityResult uses that value to route the returned Intent to the matching SDK, whose
 * callback then calls thirdLogin. The code, login and third-party requests each show a loading
 * indicator until their callback runs. A successful login either opens MainActivity and finishes
 * the host activity or navigates within the login graph. A MyTimer created in initView and
 * cancelled in onDestroyView throttles the verification-code button.
 */
package com.pelreren.litefamily.login.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.navigation.Navigation

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.pelreren.litefamily.ui.activity.MainActivity
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.pelreren.util.AppUtil
import com.pelreren.util.RequestUtil
import com.zenbeno.core.bean.AdvertisementBean
import com.zenbeno.core.util.AdvertisementViewUtil
import com.zenbeno.core.util.LogUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.util.ToastUtil
import com.zenbeno.core.util.Utils
import com.zenbeno.core.view.RecyclerViewBanner
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class LoginFragment : BaseFragment() {
    /**
     * Collects Facebook login results; it only receives them when onActivityResult forwards the
     * Intent while mLoginType is LOGIN_TYPE_FACEBOOK.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * The Twitter click handler, the failure callback and onActivityResult share this one client,
     * so all three act on the same authorization in progress.
     */
    internal val twitterAuthClient = TwitterAuthClient()
    /**
     * Holds the social login started last; it is -1 until a Facebook or Twitter button is clicked,
     * and thirdLogin sends it to the server as the login type.
     */
    internal var mLoginType = -1

    /**
     * Created in initView and cancelled in onDestroyView, so the countdown stops writing to the
     * button once the view is destroyed.
     */
    internal lateinit var timer: MyTimer

    override fun initView(view: View) {
        baseCallback.hideHead(true)
        baseCallback.updateTitle("")
        loginCallback.changeColor(com.htstar.cnked.R.color.white, com.zenbeno.core.R.color.black)

        initTwitterLogin(view)
        initFbLogin(view)
        initWxLogin(view)

        val btn_sendverifi = view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification)
        // 60000 ms total with 1000 ms ticks, so the button label counts down from about 60s with
        // one update per second.
        timer = MyTimer(btn_sendverifi, 60000, 1000)
        // Hidden here and made visible again at the end of initMainView, after hints, listeners
        // and the banner are set up.
        view.visibility = View.INVISIBLE
        initMainView(view)
    }

    private fun initMainView(view: View) {
        val isOversea = loginCallback.isOversea
        initRegister(view, isOversea)
        initListener(view)
        view.visibility = View.VISIBLE
        val json = SharedPreferencesUtils.getAdvertisementList()
        // With no cached ad list, a placeholder background is shown and advertisements are
        // requested; a cached list is parsed with Gson and its map feeds the image banner.
        if (json == null || json.isEmpty()) {
            view.findViewById<RecyclerViewBanner>(com.lorvatix.cnfamily.R.id.bannerBg)
                .setBackgroundResource(com.htstar.cnked.R.drawable.bg_test_banner)
            RequestUtil.getSingleRequest()
                .requestAdvertisement()
        } else {
            val bean = Gson().fromJson(json, AdvertisementBean::class.java)
            AdvertisementViewUtil.loadImageBanner(
                view.context, view.findViewById<RecyclerViewBanner>(com.lorvatix.cnfamily.R.id.bannerBg),
                bean.map
            )
        }
    }

    /**
     * Overseas users enter an e-mail and password, others a phone number and verification code, so
     * both hints switch on the same flag.
     */
    private fun initRegister(view: View, isOversea: Boolean) {
        view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone)
            .setHint(if (isOversea) com.zenbeno.core.R.string.please_input_email else com.zenbeno.core.R.string.please_input_phonenumber)
        view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_verification)
            .setHint(if (isOversea) com.zenbeno.core.R.string.please_input_pw else com.zenbeno.core.R.string.please_input_code)
    }

    private fun initFbLogin(view: View) {
        val fbLogin = view.findViewById<View>(com.lorvatix.cnfamily.R.id.fbLogin)
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult?) {
                    // userId is null if the result or its token is null; thirdLogin is still
                    // called, with "0" as the Facebook openType.
                    val userId = result?.accessToken?.userId
                    thirdLogin(userId, view, "0")
                    println("成功")
                }

                override fun onCancel() {
                    println("取消")
                }

                override fun onError(e: FacebookException?) {
                    println("失败")
                    // Only an authorization error while an access token is stored triggers the
                    // toast and logOut, which clears that token; other errors are only printed.
                    if (e is FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            ToastUtil.show(fbLogin.context, "登录信息失效，请重新登录")
                            LoginManager.getInstance().logOut()
                        }
                    }
                }

            })
        fbLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Set before logIn so that onActivityResult routes the returned result to
                // callbackManager.
                mLoginType = LOGIN_TYPE_FACEBOOK
                // Requests only the email permission, with this fragment receiving the activity
                // result.
                LoginManager.getInstance()
                    .logIn(this@LoginFragment, listOf("email"))

            }

        })
    }

    private fun initTwitterLogin(view: View) {
        val callback = object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val session = result?.data
                // The type check also fails for a null result or data, so no thirdLogin happens
                // then; openType "1" marks Twitter.
                if (session is TwitterSession) {
                    LogUtil.e("推特userId=" + session.userId)
                    thirdLogin(session.userId.toString(), view, "1")
                }
                println("Twitter成功")
            }

            override fun failure(exception: TwitterException?) {
                println("Twitter失败")
                // Cancels the pending authorization on the shared client after a failure.
                twitterAuthClient.cancelAuthorize()
            }

        }
        view.findViewById<View>(com.lorvatix.cnfamily.R.id.twLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mLoginType = LOGIN_TYPE_TWITTER
                twitterAuthClient.authorize(activity, callback)
            }

        })
    }

    private fun initWxLogin(view: View) {
        view.findViewById<View>(com.lorvatix.cnfamily.R.id.wxLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Stops with a toast when the WeChat app is not installed; otherwise sends an auth
                // request with the snsapi_userinfo scope through the shared API object.
                if (!AppUtil.wxApi().isWXAppInstalled) {

                    ToastUtil.show(context, getString(com.zenbeno.core.R.string.uninstall_wx))
                    return
                }
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                AppUtil.wxApi().sendReq(req)
            }

        })
    }

    override fun layout() = com.htstar.cnked.R.layout.fragment_login

    override fun onDestroyView() {
        super.onDestroyView()
        timer.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatches on mLoginType rather than requestCode; with the initial -1 neither SDK sees
        // the result, and super runs in every case afterwards.
        when (mLoginType) {
            LOGIN_TYPE_FACEBOOK -> {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
            LOGIN_TYPE_TWITTER -> {
                println("推特登录回调")
                twitterAuthClient.onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initListener(view: View) {
        // The region list, registration (with an e-mailed code when overseas) and password reset
        view.findViewById<View>(com.lorvatix.cnfamily.R.id.loginRegion).setOnClickListener { Navigation.findNavController(view).navigate(com.htstar.cnked.R.id.action_area_selected) }
        view.findViewById<View>(com.lorvatix.cnfamily.R.id.loginRegister).setOnClickListener { Navigation.findNavController(view).navigate(if (loginCallback.isOversea) com.htstar.cnked.R.id.action_register_email else com.htstar.cnked.R.id.action_register) }
        view.findViewById<View>(com.lorvatix.cnfamily.R.id.loginForgetPwd).setOnClickListener { Navigation.findNavController(view).navigate(com.htstar.cnked.R.id.action_reset_pwd) }
        // Activated marks the code button as ready; a successful code request turns it off and
        // MyTimer.onFinish turns it on again.
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification).isActivated = true
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phone = view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone).text.toString().trim()
                // An invalid phone number stops here with a toast, before any request or loading
                // indicator.
                if (!Utils.checkPhone(phone)) {
                    ToastUtil.show(view.context, getString(com.zenbeno.core.R.string.phone_num_error))
                    return
                }
                baseCallback.startLoading()
                RequestUtil.getSingleRequest().getVerificationCode(view.context,phone
                ) { isSucceed ->
                    baseCallback.stopLoading()
                    // Only a successful request starts the 60 s countdown; after a failure the
                    // timer is not started and the button can be pressed again at once.
                    if (isSucceed) {
                        timer.start()
                        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_verification).isActivated = false
                    }
                }
            }

        })
        view.findViewById<Button>(com.lorvatix.cnfamily.R.id.login_bt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phone = view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_phone).text.toString().trim()
                val verification =
                    view.findViewById<EditText>(com.lorvatix.cnfamily.R.id.login_et_verification).text.toString().trim()
                val isOversea = loginCallback.isOversea
                // Overseas, the first field must be a non-empty valid e-mail and the second
                // non-empty; otherwise the phone format and a non-empty code are required.
                if (isOversea) {
                    if (phone.isEmpty() || !Utils.isEmail(phone) || verification.isEmpty()) {
                        ToastUtil.show(view.context, getString(com.zenbeno.core.R.string.email_ps_errory))
                        return
                    }
                    baseCallback.startLoading()
                    RequestUtil.getSingleRequest()
                        .emailLogin(phone, verification) { succeed, messegg ->
                            baseCallback.stopLoading()
                            if (succeed) {
                                // Finishing the host activity after starting MainActivity removes
                                // the login screen from the back stack.
                                startActivity(Intent(activity, MainActivity::class.java))
                                activity?.finish()
                            } else {
                                ToastUtil.show(view.context, messegg)
                            }
                        }
                } else {
                    if (phone.isEmpty() || !Utils.checkPhone(phone) || verification.isEmpty()) {
                        ToastUtil.show(view.context, getString(com.zenbeno.core.R.string.phonenum_verification_error))
                        return
                    }
                    baseCallback.startLoading()
                    RequestUtil.getSingleRequest()
                        .loginKed(phone, verification) { succeed, messegg ->
                            baseCallback.stopLoading()
                            // Succeed together with "0" continues to action_login_succeed inside
                            // the login graph; a message of "1" opens MainActivity; any other
                            // message is shown as a toast.
                            if (succeed && TextUtils.equals(messegg, "0")) {
                                val navController = Navigation.findNavController(view)
                                navController.navigate(com.htstar.cnked.R.id.action_login_succeed)

                            } else if (TextUtils.equals(messegg, "1")) {
                                startActivity(Intent(activity, MainActivity::class.java))
                                activity?.finish()
                            } else {
                                ToastUtil.show(view.context, messegg)
                            }
                        }
                }
            }
        })
    }

    /**
     * Asks the server whether the third-party userId is bound, passing mLoginType as the login
     * type; openType ("0" from the Facebook callback, "1" from the Twitter one) is only forwarded
     * to the bind screen.
     */
    internal fun thirdLogin(userId: String?, view: View, openType: String?) {
        baseCallback.startLoading()
        RequestUtil.getSingleRequest().thirdLogin(userId, mLoginType.toString()) { isBinding, _ ->
            baseCallback.stopLoading()
            if (isBinding) {
                startActivity(Intent(activity, MainActivity::class.java))
                activity?.finish()
            } else {
                // Third-party account not bound yet: open the bind screen
                val bundle = Bundle()
                bundle.putString("userId", userId)
                bundle.putString("openType", openType)
                val controller = Navigation.findNavController(view)
                controller.navigate(com.htstar.cnked.R.id.action_bind, bundle)
            }
        }
    }
}
