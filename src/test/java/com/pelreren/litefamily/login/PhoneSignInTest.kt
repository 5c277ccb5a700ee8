/*
 * Phone-number sign-in against the demo seed. signIn types the number, asks for a code, reads that
 * code back from the backend replacement and submits it. A seeded number goes straight to
 * MainActivity. An unseeded number walks through the profile screens, whose choices are then read
 * back from the server's account. A malformed number and a wrong code are each refused without
 * leaving the login screen.
 */
package com.pelreren.litefamily.login

import com.htstar.cnked.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Sign in with phone and SMS code; the first-run profile set-up that follows for a new number. */
@RunWith(RobolectricTestRunner::class)
class PhoneSignInTest : SignInTestBase() {
    private fun signIn(activity: LoginActivity, phone: String) {
        activity.type(R.id.login_et_phone, phone)
        activity.click(R.id.login_verification)
        // The code exists only once the app's request, sent on OkHttp's thread, has reached the
        // server.
        val code = codeSentTo(phone)
        activity.type(R.id.login_et_verification, code)
        activity.click(R.id.login_bt)
    }

    @Test
    fun knownNumberOpensHome() {
        val activity = openLogin()
        signIn(activity, "13800000001")
        waitForMain(activity)
    }

    @Test
    fun newNumberGoesThroughProfileSetUpToHome() {
        val activity = openLogin()
        signIn(activity, "13900000002")
        waitForDestination(activity, R.id.profile1Fragment)
        activity.click(R.id.femaleIcon)
        activity.click(R.id.nextBtn)
        waitForDestination(activity, R.id.profile2Fragment)
        // The second profile screen is left untouched, so the height checked below is its default
        // of 175.
        activity.click(R.id.nextBtn)
        waitForDestination(activity, R.id.registerFinisFragment)
        activity.click(R.id.submit)
        waitForMain(activity)
        val profile = account("username=13900000002")["profile"].asJsonObject
        // Choosing the female icon is stored as humanSex "0".
        assertEquals("0", profile["humanSex"].asString)
        assertEquals("175", profile["humanHeight"].asString)
    }

    @Test
    fun malformedPhoneAndWrongCodeAreRefused() {
        val activity = openLogin()
        activity.type(R.id.login_et_phone, "12ab")
        activity.click(R.id.login_verification)
        assertEquals(activity.getString(R.string.phone_num_error), ShadowToast.getTextOfLatestToast())
        activity.type(R.id.login_et_phone, "13900000003")
        activity.click(R.id.login_verification)
        // Waits until a real code exists, so the wrong code submitted next is checked against it.
        codeSentTo("13900000003")
        activity.type(R.id.login_et_verification, "0000")
        activity.click(R.id.login_bt)
        // Any toast other than the earlier number error counts as the refusal.
        waitFor("an error toast") { ShadowToast.getTextOfLatestToast().let { it != null && it != activity.getString(R.string.phone_num_error) } }
        assertDestination(activity, R.id.loginFragment)
    }
}
