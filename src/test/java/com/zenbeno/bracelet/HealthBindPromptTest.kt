/*
 * Opens the health overview signed in with login info that has no kedList, and checks the popup it
 * shows with the health_pro message. OK must start BraceletBindingActivity for a result with
 * request code 2, and a second overview whose prompt is cancelled must finish.
 */
package com.zenbeno.bracelet

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.htstar.cnked.RoboTestBase
import com.pelreren.litefamily.ui.braceletbinding.BraceletBindingActivity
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

/** Signed in without a bound bracelet, the health overview asks to bind one first. */
@RunWith(RobolectricTestRunner::class)
class HealthBindPromptTest : RoboTestBase() {

    @Test
    fun overviewWithoutABraceletOffersBindingOrCloses() {
        // Unlike the login saved in HealthTestBase, this one has no kedList entry.
        SharedPreferencesUtils.saveLoginInfo(Gson().fromJson("""{"kedDeviceSn": "KED100001", "steps": 8000,
            "isExist": "1", "userLoginToken": "demo-token-ann"}""", LoginBean::class.java))
        val page = Robolectric.buildActivity(HealthPageActivity::class.java).setup().get()
        // The prompt is shown through posted main-thread work, so the looper is idled before the
        // latest popup is read.
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(page.getString(com.zenbeno.core.R.string.health_pro),
            prompt.findViewById<TextView>(com.zenbeno.core.R.id.message).text.toString())
        prompt.findViewById<View>(com.zenbeno.core.R.id.btnOK).performClick()
        val bind = shadowOf(page).nextStartedActivityForResult
        assertEquals(BraceletBindingActivity::class.java.name, bind.intent.component!!.className)
        assertEquals(2, bind.requestCode)

        // A fresh activity shows its own prompt, and latestPopupWindow now returns that one.
        val again = Robolectric.buildActivity(HealthPageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(com.zenbeno.core.R.id.btnCancel).performClick()
        assertTrue(again.isFinishing)
    }
}
