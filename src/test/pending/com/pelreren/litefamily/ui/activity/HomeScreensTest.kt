package com.pelreren.litefamily.ui.activity

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.Gson
import com.htstar.cnked.R
import com.pelreren.litefamily.ui.activity.function.QrcodeActivity
import com.zenbeno.core.CoreModel
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** B3: the family share QR code of a signed-in account with no family yet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val code = "KED900002"

    @Before
    fun signIn() {
        val seed = File.createTempFile("seed", ".json").apply {
            writeText("""{"accounts": [{"kedDeviceSn": "$code", "phone": "13900000010", "token": "home-token"}]}""")
        }
        BackendServer.start(seed.path)
        CoreModel.init(app)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        SharedPreferencesUtils.saveLoginInfo(Gson().fromJson(
            """{"kedDeviceSn": "$code", "userLoginToken": "home-token", "steps": 0, "isExist": "1"}""", LoginBean::class.java))
        SharedPreferencesUtils.setDid(-1)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun qrCodeStepsWriteTheCodeImageAndShowItsId() {
        val qr = Robolectric.buildActivity(QrcodeActivity::class.java).setup().get()
        qr.findViewById<View>(R.id.finishBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("the ID text") { qr.findViewById<TextView>(R.id.idText)?.text?.isNotEmpty() == true }
        assertEquals("ID:$code", qr.findViewById<TextView>(R.id.idText).text.toString())
        val image = listOfNotNull(qr.getExternalFilesDir(null), qr.filesDir).map { File(it, "$code.jpg") }
        assertTrue(image.any { it.length() > 0 })
        qr.findViewById<View>(R.id.finishBtn).performClick()
        assertTrue(qr.isFinishing)
    }
}
