/*
 * Runs a full logout against a local BackendServer, seeded with one account whose token is stored
 * as the current login. codeFor asks the server directly, so the session's state is checked apart
 * from the app. The server answers 0 for the token before the logout and 200 after it. The logout
 * uses the settings list's row and its confirmation dialog. It must reset the stored token and
 * device id and start the login screen.
 */
package com.pelreren.litefamily.ui.activity

import android.app.AlertDialog
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonParser
import com.htstar.cnked.R
import com.htstar.cnked.RoboTestBase
import com.htstar.cnked.waitFor
import com.pelreren.litefamily.login.LoginActivity
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Log out from the settings screen; the old session is refused and the login screen shows. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityLogoutTest : RoboTestBase() {

    /** The code the server answers getDeviceInfo with under this session token. */
    private fun codeFor(token: String): Int {
        // Sends the form body deviceSn=KED1 with the token in a header, then returns the code
        // field of the JSON reply.
        val connection = URL("http://gateway.example:10000/service/litefamily/getDeviceInfo").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("userLoginToken", token)
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write("deviceSn=KED1".toByteArray()) }
        // If the server answered with an HTTP error status, reading inputStream would throw here
        // instead of returning a code.
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["code"].asInt
    }

    @Test
    fun logoutRefusesTheOldTokenAndShowsTheLoginScreen() {
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000001", "token": "tok1"}]}""")
        BackendServer.start(seed.path)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // Stores a login whose token and code match the seeded account.
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000001", isExist = "1"))
        // A device id other than -1, so its reset to -1 after the logout can be seen.
        SharedPreferencesUtils.setDid(7)
        // Confirms the token is accepted before the logout, so the later 200 reflects the logout
        // itself.
        assertEquals(0, codeFor("tok1"))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.settingLv)
        // Position 11 is the logout row. Scrolling and idling lay it out so that its view holder
        // exists.
        list.scrollToPosition(11)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The logout completes asynchronously, so the wait polls until an activity start is
        // queued.
        waitFor { shadowOf(settings).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertEquals("", SharedPreferencesUtils.getUserLoginToken())
        assertEquals(-1, SharedPreferencesUtils.getDid())
        assertEquals(200, codeFor("tok1"))
    }
}
