/*
 * Drives the QR screen of a signed-in account under Robolectric. A login is stored for a given
 * device serial, the screen is built, and its Next button is tapped; the tests then check what
 * that tap produces. One test waits for the ID label and a non-empty image file named after the
 * serial. The other leaves the screen at once and asserts that nothing is thrown while the image
 * is finished afterwards.
 */
package com.pelreren.litefamily.ui.activity.function

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.facebook.internal.FacebookInitProvider
import com.google.gson.Gson
import com.htstar.cnked.R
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
import com.htstar.cnked.RoboTestBase
import com.htstar.cnked.uncaughtDuring
import com.htstar.cnked.waitFor
import java.io.File

/** The family share QR code of the signed-in account (its binding recheck: HomeScreensTest). */
@RunWith(RobolectricTestRunner::class)
class QrcodeActivityTest : RoboTestBase() {

    /** Signs in the account [sn] and taps Next on the QR screen, which starts making the image. */
    private fun openAndTapNext(sn: String): QrcodeActivity {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // Each test passes its own serial, which names both the expected ID label and the image
        // file it looks for.
        SharedPreferencesUtils.saveLoginInfo(Gson().fromJson(
            """{"kedDeviceSn": "$sn", "steps": 0, "isExist": "1"}""", LoginBean::class.java))
        val qr = Robolectric.buildActivity(QrcodeActivity::class.java).setup().get()
        qr.findViewById<View>(R.id.finishBtn).performClick()
        return qr
    }

    @Test
    fun nextShowsTheQrImageOfTheUniqueCodeAndItsId() {
        val qr = openAndTapNext("KED900002")
        waitFor("the ID text") { !qr.findViewById<TextView>(R.id.idText)?.text.isNullOrEmpty() }
        assertEquals("ID:KED900002", qr.findViewById<TextView>(R.id.idText).text.toString())
        // The image may be written to either the external or the internal files directory, so a
        // non-empty KED900002.jpg in either one passes; listOfNotNull drops an external directory
        // that is absent.
        assertTrue(listOfNotNull(qr.getExternalFilesDir(null), qr.filesDir).any { File(it, "KED900002.jpg").length() > 0 })
        // Once the image is shown, the same button closes the screen.
        qr.findViewById<View>(R.id.finishBtn).performClick()
        assertTrue(qr.isFinishing)
    }

    @Test
    fun backBeforeTheQrImageIsReadyIsQuiet() {
        val qr = openAndTapNext("KED900003")
        shadowOf(Looper.getMainLooper()).idle()
        // Back at once, before the main looper takes the image's views
        qr.findViewById<View>(R.id.base_image_back).performClick()
        // Applies the child fragment change queued by the back tap right away, so it is in place
        // before the image work ends.
        qr.supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager.executePendingTransactions()
        val dirs = listOfNotNull(qr.getExternalFilesDir(null), qr.filesDir)
        // uncaughtDuring collects what is thrown while its block runs. The block waits for the
        // image file, then idles the main looper twice with 300 ms pauses, so callbacks posted
        // after the file is written also run inside it.
        assertEquals(emptyList<Throwable>(), uncaughtDuring {
            waitFor("the QR image") { dirs.any { File(it, "KED900003.jpg").length() > 0 } }
            repeat(2) {
                Thread.sleep(300)
                shadowOf(Looper.getMainLooper()).idle()
            }
        })
    }
}
