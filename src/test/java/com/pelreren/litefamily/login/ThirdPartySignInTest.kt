package com.pelreren.litefamily.login

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.htstar.cnked.R
import com.twitter.sdk.android.core.TwitterAuthConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A5 Facebook and Twitter sign-in, A5b WeChat's answer, A6 linking the third-party id to a phone number. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartySignInTest : SignInTestBase() {
    @Test
    fun twitterIdOfNoAccountGoesToLinkingAndLinksAPhoneNumber() {
        val activity = openLogin()
        activity.click(R.id.twLogin)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("user_id", 4242L))
        waitForDestination(activity, R.id.bindFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab).visibility)
        activity.type(R.id.login_et_phone, "13900000005")
        activity.click(R.id.bindBtn)
        waitForDestination(activity, R.id.profile1Fragment)
        assertEquals("13900000005", account("username=13900000005")["phone"].asString)
    }

    @Test
    fun facebookIdOfNoAccountGoesToLinking() {
        val activity = openLogin()
        activity.click(R.id.fbLogin)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Facebook's answer: a token for user fb-777, as its login activity returns it
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-777", listOf("email"), null, null, null, null, null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        waitForDestination(activity, R.id.bindFragment)
    }

    @Test
    fun weChatIdOfNoAccountGoesToLinking() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // WXEntryActivity hands the WeChat id to the running login screen (singleTask)
        controller.newIntent(Intent(controller.get(), LoginActivity::class.java).putExtra("token", "wx-new-id"))
        waitForDestination(controller.get(), R.id.bindFragment)
    }
}
