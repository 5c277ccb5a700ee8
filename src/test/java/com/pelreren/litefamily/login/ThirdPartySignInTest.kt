package com.pelreren.litefamily.login

import android.app.Activity
import android.content.Intent
import android.view.View
import com.htstar.cnked.R
import com.twitter.sdk.android.core.TwitterAuthConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A5 Twitter sign-in, A5b WeChat's answer, A6 linking the third-party id to a phone number. */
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
    fun weChatIdOfNoAccountGoesToLinking() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // WXEntryActivity hands the WeChat id to the running login screen (singleTask)
        controller.newIntent(Intent(controller.get(), LoginActivity::class.java).putExtra("token", "wx-new-id"))
        waitForDestination(controller.get(), R.id.bindFragment)
    }
}
