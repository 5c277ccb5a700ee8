/*
 * Runs the launch screen under Robolectric, with the location, Bluetooth and notification
 * permissions granted and GPS switched on before each test. Each test builds the page, advances
 * the main looper, then reads from the page's shadow which activities it started: the policy
 * dialog for a result, the login screen, or the system location settings. Policy replies are
 * handed back through receiveResult, because the dialog never really runs here. The login screen
 * is then built separately, to check that the ads fetched at start reach its banner.
 */
package com.pelreren.litefamily.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.pelreren.litefamily.bracelet.worker.UploadWorker
import com.pelreren.litefamily.login.LoginActivity
import com.pelreren.litefamily.login.SignInTestBase
import com.pelreren.litefamily.ui.activity.function.PolicyDialogActivity
import com.zenbeno.core.bean.AreaItem
import com.zenbeno.core.util.AppSP
import com.zenbeno.core.util.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Launch (with the app start under it): privacy prompt, stored token, login screen; the ads fetched at start. */
@RunWith(RobolectricTestRunner::class)
class PageActivityTest : SignInTestBase() {
    /**
     * A getter rather than a stored value, so each read returns the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantPermissionsAndLocation() {
        // Every test starts from a device that already has these grants. The location-settings
        // test turns the providers off again itself to reach its dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    private fun launch(): Activity {
        // setup() takes the page through create, start and resume. Delayed posts only run once the
        // looper clock is advanced.
        val page = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        // Moves the main looper clock forward 1600 ms, so work the page posted within that span
        // has run before the test reads what it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        return page
    }

    @Test
    fun firstStartAsksForThePolicyThenOpensLoginAndFetchesAds() {
        // Checked before any page exists: work tagged with the UploadWorker class name is already
        // queued by the app start alone.
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(UploadWorker::class.java.name).get().isEmpty())
        val page = launch()
        // The policy dialog has to be the first activity started for a result. This call also
        // removes it from the shadow's queue.
        val policy = shadowOf(page).nextStartedActivityForResult
        assertEquals(PolicyDialogActivity::class.java.name, policy.intent.component!!.className)
        // The page must ask with request code 0x10. The reply below reuses the same intent.
        assertEquals(0x10, policy.requestCode)
        // Accepting goes through the page's result handling, which must start the login screen and
        // finish the page.
        shadowOf(page).receiveResult(policy.intent, Activity.RESULT_OK, null)
        assertEquals(LoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
        // The ads arrive asynchronously, so the wait polls until SharedPreferencesUtils holds a
        // non-empty list.
        waitFor("the cached ads") { !SharedPreferencesUtils.getAdvertisementList().isNullOrEmpty() }
        // the login screen's banner pages through them
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The banner's first child is the RecyclerView that pages through the ads. A count above
        // zero shows it was filled from the cached list.
        val banner = login.findViewById<ViewGroup>(com.lorvatix.cnfamily.R.id.bannerBg).getChildAt(0) as RecyclerView
        assertTrue(banner.adapter!!.itemCount > 0)
    }

    @Test
    fun refusedPolicyEndsTheStart() {
        val page = launch()
        val policy = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(policy.intent, Activity.RESULT_CANCELED, null)
        assertTrue(page.isFinishing)
        // Drains every activity the page queued. None may be the login screen, so a refused policy
        // ends the start.
        assertTrue(generateSequence { shadowOf(page).nextStartedActivity }.none { it.component?.className == LoginActivity::class.java.name })
    }

    @Test
    fun backFromLocationSettingsGoesOnOnce() {
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With both GPS and network off, setup shows a dialog whose positive button opens the
        // system location settings.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val page = Robolectric.buildActivity(PageActivity::class.java).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page.get()).nextStartedActivity.action)
        // Back from the settings, then back again from the policy screen (or home and back)
        repeat(2) {
            // Each pass stands for leaving the page and coming back, followed by the same 1600 ms
            // of looper time as launch().
            page.pause().stop().restart().resume()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        }
        // Over both returns the policy dialog may be requested exactly once. A second resume must
        // not ask again.
        assertEquals(1, generateSequence { shadowOf(page.get()).nextStartedActivityForResult }
            .count { it.intent.component?.className == PolicyDialogActivity::class.java.name })
    }

    @Test
    fun storedValidTokenGoesStraightToHome() {
        // False is the value the policy dialog leaves after it is accepted, so this start skips
        // the prompt.
        AppSP.isPrivacypolicy = false
        SharedPreferencesUtils.setServerInfo(AreaItem("China", 0, "gateway.example", "CN", 10000, "CN"))
        // A stored server entry plus a login token are what this start treats as an existing
        // session.
        SharedPreferencesUtils.setUserLoginToken("demo-token-ann")
        waitForMain(launch())
    }
}
