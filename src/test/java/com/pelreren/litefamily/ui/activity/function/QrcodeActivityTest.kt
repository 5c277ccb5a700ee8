package com.pelreren.litefamily.ui.activity.function

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.facebook.internal.FacebookInitProvider
import com.google.gson.Gson
import com.htstar.cnked.R
import com.zenbeno.core.CoreModel
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** B3: the family share QR code of the signed-in account (its binding recheck: HomeScreensTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QrcodeActivityTest {

    @Test
    fun nextShowsTheQrImageOfTheUniqueCodeAndItsId() {
        CoreModel.init(RuntimeEnvironment.getApplication())
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        SharedPreferencesUtils.saveLoginInfo(Gson().fromJson(
            """{"kedDeviceSn": "KED900002", "steps": 0, "isExist": "1"}""", LoginBean::class.java))
        val qr = Robolectric.buildActivity(QrcodeActivity::class.java).setup().get()
        qr.findViewById<View>(R.id.finishBtn).performClick()
        val end = System.currentTimeMillis() + 10_000
        while (qr.findViewById<TextView>(R.id.idText)?.text.isNullOrEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the ID text" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals("ID:KED900002", qr.findViewById<TextView>(R.id.idText).text.toString())
        assertTrue(listOfNotNull(qr.getExternalFilesDir(null), qr.filesDir).any { File(it, "KED900002.jpg").length() > 0 })
        qr.findViewById<View>(R.id.finishBtn).performClick()
        assertTrue(qr.isFinishing)
    }
}
