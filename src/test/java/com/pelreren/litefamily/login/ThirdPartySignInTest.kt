/*
 * Tests the third-party sign-in paths of LoginActivity. Each test plays the external app's part by
 * feeding the activity the result that app would return, then waits for the login screen to react.
 * The Twitter and Facebook results carry a user id that belongs to no account, which leads to the
 * binding screen; the Twitter case goes on to link a phone number. A substituted refusal checks
 * that the loading spinner stops. The WeChat test answers the app's auth request through
 * WXEntryActivity twice, and links the returned openId to a seeded number on the server between
 * the two answers.
 */
package com.pelreren.litefamily.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.htstar.cnked.R
import com.htstar.cnked.answer
import com.lorvatix.cnfamily.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.twitter.sdk.android.core.TwitterAuthConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wechat.WeChatOAuth

/** Facebook and Twitter sign-in, WeChat's answer, linking the third-party id to a phone number. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartySignInTest : SignInTestBase() {
    @Test
    fun twitterIdOfNoAccountGoesToLinkingAndLinksAPhoneNumber() {
        val activity = openLogin()
        activity.click(R.id.twLogin)
        // Consumes the request the button launched. Its request code must be the one Twitter's
        // auth flow expects back.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, request.requestCode)
        // A successful result carrying only user id 4242, which no seeded account holds.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("user_id", 4242L))
        waitForDestination(activity, R.id.bindFragment)
        // The tab strip is hidden on the binding screen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab).visibility)
        activity.type(R.id.login_et_phone, "13900000005")
        activity.click(R.id.bindBtn)
        waitForDestination(activity, R.id.profile1Fragment)
        // The linked number is now an account's phone on the server.
        assertEquals("13900000005", account("username=13900000005")["phone"].asString)
    }

    @Test
    fun refusedTwitterSignInStopsTheSpinner() {
        // Replaces the server's answer to the binding check with a nonzero code.
        answer("openUserIsBinding", """{"code":1,"msg":"Service busy"}""")
        val activity = openLogin()
        activity.click(R.id.twLogin)
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("user_id", 4242L))
        // The spinner still shows right after the result, because the check runs on OkHttp's
        // thread and its answer has not yet been handled.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pb_loading).visibility)
        waitFor("the spinner to stop") { activity.findViewById<View>(R.id.pb_loading).visibility == View.GONE }
    }

    @Test
    fun facebookIdOfNoAccountGoesToLinking() {
        val activity = openLogin()
        activity.click(R.id.fbLogin)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Facebook's answer: a token for user fb-777, as its login activity returns it
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-777", listOf("email"), null, null, null, null, null, null)
        // Builds a LoginClient.Result by reflection from that request and the token. This is the
        // Parcelable that Facebook's activity returns under the result key.
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        waitForDestination(activity, R.id.bindFragment)
    }

    @Test
    fun weChatCodeGoesToLinkingUntilItsUserIsLinkedThenHome() {
        WeChatOAuth.start()
        val app = RuntimeEnvironment.getApplication()
        // The WeChat app is installed (the host's part); the button asks it for a sign-in
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login.get().click(com.lorvatix.cnfamily.R.id.wxLogin)
        // The auth request is rebuilt from the extras of the activity the button started, and its
        // scope is checked.
        val request = SendAuth.Req(shadowOf(app).nextStartedActivity.extras!!)
        assertEquals("snsapi_userinfo", request.scope)

        // Each call sends a fresh answer and returns the token that the entry activity passes on
        // to LoginActivity.
        fun signInWithWeChat(): String {
            // WeChat answers the request with a code, as it sends answers to the app's WXEntryActivity
            val answer = Bundle().apply {
                // The response echoes the request's transaction, so it is matched to that request.
                SendAuth.Resp().apply { code = "wx-code-41"; transaction = request.transaction }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
            MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = answer })
            // MMessageActV2.send starts an activity in this package, and WXEntryActivity is built
            // from that started intent.
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            // The entry activity starts the next activity only once its answer has arrived off the
            // main thread, so this polls for it.
            waitFor("the token answer") { shadowOf(entry).peekNextStartedActivity() != null }
            val toLogin = shadowOf(entry).nextStartedActivity
            // Delivers the result to the existing login activity as a new intent.
            login.newIntent(toLogin)
            return toLogin.getStringExtra("token")!!
        }

        val openId = signInWithWeChat()
        waitForDestination(login.get(), R.id.bindFragment)
        // Links the openId to a seeded number directly on the server.
        server.call("/service/litefamily/openUserLogin", "openType", "2", "openId", openId, "mobile", "13800000001")
        // The same code yields the same openId, which is now linked, so the app goes home.
        assertEquals(openId, signInWithWeChat())
        waitForMain(login.get())
    }
}
