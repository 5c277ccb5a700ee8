/*
 * Starts the profile editor on its own, with the info and type extras that SettingInfoActivity
 * passes, against a backend seeded with one account named Ann. Type 1 opens the nickname editor as
 * plain text, prefilled with the current name. Saving Nina must finish the editor, store Nina in
 * the account's server profile and also keep it as the locally stored name.
 */
package com.pelreren.litefamily.ui.activity.function

import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonParser
import com.htstar.cnked.R
import com.htstar.cnked.RoboTestBase
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.bean.SettingInfoBean
import com.zenbeno.core.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** The profile editor stores a new nickname on the server (started as SettingInfoActivity starts it). */
@RunWith(RobolectricTestRunner::class)
class SettingInfoEditActivityTest : RoboTestBase() {

    @Test
    fun newNicknameIsStoredOnTheServerAndKeptForTheOtherScreens() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000001", "token": "tok1", "profile": {"humanName": "Ann"}}]}""")
        BackendServer.start(seed.path)
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000001", isExist = "1"))
        val info = SettingInfoBean().apply { humanName = "Ann" }
        // Type 1 selects the nickname field, and info supplies the value shown in the input.
        val intent = Intent(app, SettingInfoEditActivity::class.java).putExtra("info", info).putExtra("type", 1)
        val edit = Robolectric.buildActivity(SettingInfoEditActivity::class.java, intent).setup().get()
        val input = edit.findViewById<EditText>(R.id.et_content)
        assertEquals("Ann", input.text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT, input.inputType)
        input.setText("Nina")
        edit.findViewById<View>(R.id.base_title_image_right).performClick()
        // Polls for up to 30 seconds, idling the main looper every 20 ms so the save's callbacks
        // run on it; the assertion after the loop fails on timeout.
        val end = System.currentTimeMillis() + 30_000
        while (!edit.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(edit.isFinishing)
        val profile = JsonParser.parseString(URL("http://gateway.example:10000/admin/account?kedDeviceSn=KED1").readText())
            .asJsonObject.getAsJsonObject("data").getAsJsonObject("profile")
        assertEquals("Nina", profile["humanName"].asString)
        // The locally stored name must follow the server's, not only the edited field.
        assertEquals("Nina", SharedPreferencesUtils.getName())
    }
}
