/*
 * Sends posted notifications, an SMS broadcast and a ringing-call broadcast into the app's
 * services, then checks what the linked bracelet received. The bracelet's messages are read back
 * from the shared state file that setMessage appends to. Each test polls until the expected count
 * is there, then compares the type and title of each message in order.
 */
package com.zenbeno.core.service

import android.app.Notification
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.htstar.cnked.BraceletTestBase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Phone notifications, SMS and incoming calls forwarded to the connected bracelet. */
@RunWith(RobolectricTestRunner::class)
class ForwardToBraceletTest : BraceletTestBase() {
    /**
     * Each test needs a linked bracelet first; without one, every command fails and nothing would
     * be recorded.
     */
    @Before
    fun connect() = connectBracelet()

    /** (type, title) of every message the bracelet received. */
    private fun messages() = (JsonParser().parse(state.readText()).asJsonObject["messages"]?.asJsonArray ?: JsonArray())
        .map { it.asJsonObject["type"].asInt to it.asJsonObject["title"].asString }

    /**
     * Builds a StatusBarNotification with id 1 for packageName from the given ticker, title and
     * text. A null ticker lets the title-and-text path be tested.
     */
    private fun posted(packageName: String, ticker: String?, title: String? = null, text: String? = null) = StatusBarNotification(
        packageName, packageName, 1, null, 0, 0,
        Notification.Builder(context, "chat").setTicker(ticker).setContentTitle(title).setContentText(text).build(), Process.myUserHandle(), null, 0L
    )

    @Test
    fun notificationsOfListedAppsReachTheBraceletWithTheirAppCode() {
        val service = Robolectric.buildService(NotifyService::class.java).create().get()
        // An unlisted package: it must not reach the bracelet, since only three messages are
        // expected.
        service.onNotificationPosted(posted("com.example.news", "Headline"), null)
        // A listed package arrives with code 2, and its ticker text becomes the message title.
        service.onNotificationPosted(posted("com.tencent.mm", "Ann: dinner at 7?"), null)
        service.onNotificationPosted(posted("com.facebook.orca", "Bob: hi"), null)
        // without ticker text the title and text are sent
        service.onNotificationPosted(posted("com.facebook.orca", null, "Ravi", "Running late"), null)
        // Forwarding finishes asynchronously, so the test polls the state file instead of checking
        // at once.
        waitFor { messages().size == 3 }
        // Without a ticker, the title and text are joined by a colon with no space.
        assertEquals(listOf(2 to "Ann: dinner at 7?", 4 to "Bob: hi", 4 to "Ravi:Running late"), messages())
    }

    @Test
    fun smsTextAndRingingCallerNumberReachTheBracelet() {
        // a GSM SMS-DELIVER PDU whose text is "How are you?"
        val pdu = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07"
            .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // The raw PDU goes in under the pdus extra, as the platform's SMS broadcast carries it;
        // type 1 with the decoded text is expected.
        PhoneSMSReceiver().onReceive(context, Intent("android.provider.Telephony.SMS_RECEIVED")
            .putExtra("pdus", arrayOf<Any>(pdu)))
        // A ringing state with the caller's number is expected to forward that number as type 0.
        PhoneSMSReceiver().onReceive(context, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000001"))
        waitFor { messages().size == 2 }
        // The order follows the calls: the SMS first, then the call.
        assertEquals(listOf(1 to "How are you?", 0 to "13800000001"), messages())
    }
}
