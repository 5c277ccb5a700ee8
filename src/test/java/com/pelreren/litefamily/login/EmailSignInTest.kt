/*
 * Drives LoginActivity through the e-mail flows against the backend replacement, using
 * SignInTestBase's helpers to type, click and wait for navigation destinations. chooseRegion
 * switches the login screen's mode: it picks a region from the list, then confirms the new input
 * hint. The tests cover local validation toasts and sign-in. They also cover registration with a
 * code read back from the server, and a password reset followed by sign-in with the new password.
 * The last test covers the separate RegisterFragment and its newsletter box.
 */
package com.pelreren.litefamily.login

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.htstar.cnked.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Region, e-mail sign-in, register with an e-mailed code, reset the password, RegisterFragment. */
@RunWith(RobolectricTestRunner::class)
class EmailSignInTest : SignInTestBase() {
    /** A region picked by name; overseas ones switch the login screen to e-mail and password, China to phone and code. */
    private fun chooseRegion(activity: LoginActivity, name: String, hint: Int) {
        activity.click(R.id.loginRegion)
        // The list fills asynchronously, so its items are awaited before the RecyclerView is
        // touched.
        waitFor("the region list") { activity.findViewById<RecyclerView>(R.id.areaList)?.adapter?.itemCount ?: 0 > 0 }
        val list = activity.findViewById<RecyclerView>(R.id.areaList)
        // Laying the list out at a fixed phone size creates its view holders, since
        // findViewHolderForAdapterPosition returns null for positions never laid out. The single
        // call then requires exactly one row with that title.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.title).text == name }.performClick()
        // Picking a region pops back to the login fragment.
        waitForDestination(activity, R.id.loginFragment)
        waitFor("hint for $name") { activity.findViewById<EditText>(R.id.login_et_phone)?.hint == activity.getString(hint) }
    }

    private fun chooseOverseas(activity: LoginActivity) = chooseRegion(activity, "United Kingdom", R.string.please_input_email)

    @Test
    fun overseasRegionSignsInWithEmailAndPassword() {
        val activity = openLogin()
        // China is picked first, so the switch to e-mail starts from phone mode.
        chooseRegion(activity, "China", R.string.please_input_phonenumber)
        chooseOverseas(activity)
        activity.type(R.id.login_et_phone, "not-an-email")
        activity.type(R.id.login_et_verification, "secret1")
        activity.click(R.id.login_bt)
        // The malformed address is refused on the device with a toast.
        assertEquals(activity.getString(R.string.email_ps_errory), ShadowToast.getTextOfLatestToast())
        // Only the address is corrected; the password typed before is still in its field.
        activity.type(R.id.login_et_phone, "ann@example.com")
        activity.click(R.id.login_bt)
        waitForMain(activity)
    }

    @Test
    fun registerWithEmailedCodeThenResetThePassword() {
        val activity = openLogin()
        chooseOverseas(activity)
        activity.click(R.id.loginRegister)
        waitForDestination(activity, R.id.overSeaRegisterFragment)
        activity.type(R.id.login_et_phone, "carl@example.com")
        activity.click(R.id.login_verification)
        // Blocks until the server has issued a code to this address, which also shows that the
        // app's request reached it.
        val code = codeSentTo("carl@example.com")
        activity.type(R.id.login_et_verification, code)
        activity.type(R.id.pwd1, "first1")
        activity.type(R.id.pwd2, "other1")
        activity.click(R.id.login_bt)
        // Mismatched passwords are refused with a toast.
        assertEquals(activity.getString(R.string.ps_consistent), ShadowToast.getTextOfLatestToast())
        activity.type(R.id.pwd2, "first1")
        activity.click(R.id.login_bt)
        waitForDestination(activity, R.id.profile1Fragment)
        // Fails the test unless the server now holds an account under this address.
        account("username=carl@example.com")

        val again = openLogin()
        chooseOverseas(again)
        again.click(R.id.loginForgetPwd)
        waitForDestination(again, R.id.forgetPwdFragment)
        again.type(R.id.login_et_phone, "carl@example.com")
        again.click(R.id.login_verification)
        // A fresh code is read for the reset; the registration code is not reused.
        again.type(R.id.login_et_verification, codeSentTo("carl@example.com"))
        again.type(R.id.pwd1, "second2")
        again.type(R.id.pwd2, "second2")
        again.click(R.id.login_bt)
        waitForDestination(again, R.id.loginFragment)
        again.type(R.id.login_et_phone, "carl@example.com")
        // In e-mail mode this second field holds the password, here the new one set by the reset.
        again.type(R.id.login_et_verification, "second2")
        again.click(R.id.login_bt)
        waitForMain(again)
    }

    @Test
    fun registerFragmentCreatesTheAccountAndOpensTheProfileSetUp() {
        val activity = openLogin()
        activity.click(R.id.loginRegister)
        waitForDestination(activity, R.id.registerFragment)
        // While the address lacks a domain suffix, pressing finish leaves the fragment in place.
        activity.type(R.id.editEmail, "dora@example")
        activity.type(R.id.editPwd, "secret4")
        activity.click(R.id.finishBtn)
        assertDestination(activity, R.id.registerFragment)
        activity.type(R.id.editEmail, "dora@example.com")
        activity.click(R.id.checkBox)
        activity.click(R.id.finishBtn)
        waitForDestination(activity, R.id.profile1Fragment)
        // The ticked checkbox reaches the server as the account's newsletter flag.
        assertTrue(account("username=dora@example.com")["newsletter"].asBoolean)
    }
}
