/*
 * Shared set-up and helpers for the login tests. Before each test, the backend replacement starts
 * from the demo seed and the Facebook SDK is initialised through its content provider. The helpers
 * type and click by view id and read the current navigation destination of the login activity's
 * nav host. They also poll until a condition holds while draining the main looper, and query the
 * server's admin endpoints for sent codes and accounts.
 */
package com.pelreren.litefamily.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.htstar.cnked.R
import com.htstar.cnked.RoboTestBase
import com.pelreren.litefamily.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Backend replacement with the demo seed, the Facebook SDK set up as its init provider does, helpers to drive the login screens. */
abstract class SignInTestBase : RoboTestBase() {
    lateinit var server: BackendServer

    @Before
    fun startBackendAndFacebook() {
        server = BackendServer.start("stubs/server/seed-demo.json")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Idles the main looper until the condition holds (OkHttp answers on its own threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        // At most 800 rounds of idling followed by a 25 ms sleep, so a condition that is never met
        // fails after at least 20 s.
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * type does not idle the looper; the next click does so after performClick.
     */
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    fun LoginActivity.current(): Fragment {
        shadowOf(Looper.getMainLooper()).idle()
        // The nav host is the fragment in R.id.fragment, and its primary navigation fragment is
        // the screen currently shown. The !! fails when there is none.
        return supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager.primaryNavigationFragment!!
    }

    fun LoginActivity.destination() = Navigation.findNavController(this, R.id.fragment).currentDestination!!.id

    /**
     * The destination id is named through its resource entry, so a timeout message says which
     * screen was awaited.
     */
    fun waitForDestination(activity: LoginActivity, id: Int) = waitFor("destination ${activity.resources.getResourceEntryName(id)}") { activity.destination() == id }

    fun waitForToast(text: String) = waitFor("toast '$text'") { ShadowToast.getTextOfLatestToast() == text }

    fun waitForMain(activity: Activity) = waitFor("MainActivity") {
        // peek does not consume the started intent, so every poll sees the same one.
        shadowOf(activity).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name
    }

    /** The last verification code the server sent to a phone or e-mail, once the app's request (on OkHttp's thread) has reached it. */
    fun codeSentTo(to: String): String {
        var data: JsonElement? = null
        waitFor("a code sent to $to") {
            // Assigned inside the poll so that the last reply read is kept. A JSON object under
            // data ends the wait.
            data = JsonParser.parseString(URL("http://gateway.example:10000/admin/codes?to=$to").readText()).asJsonObject["data"]
            data?.isJsonObject == true
        }
        return data!!.asJsonObject["code"].asString
    }

    /**
     * Throws, and so fails the test, unless the reply's data is a JSON object.
     */
    fun account(query: String) = JsonParser.parseString(URL("http://gateway.example:10000/admin/account?$query").readText())
        .asJsonObject["data"].asJsonObject

    /**
     * Compared as entry names, so a failure prints readable screen names instead of numbers.
     */
    fun assertDestination(activity: LoginActivity, id: Int) = assertEquals(activity.resources.getResourceEntryName(id), activity.resources.getResourceEntryName(activity.destination()))
}
