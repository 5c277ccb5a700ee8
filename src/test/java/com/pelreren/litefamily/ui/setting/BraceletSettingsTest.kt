/*
 * Drives the bracelet setting screens under Robolectric and checks where each edited value lands:
 * the step goal in the backend account, the other settings in the bracelet state that bracelet()
 * reads back as JSON. Each test first seeds one side, either by resetting the server from a seed
 * file and saving matching login info, or by calling connectBracelet with a JSON fragment. It then
 * opens the activity through open and waits with waitFor until the screen shows the seeded values.
 * Only then does it click and confirm through pickInPopup or the title buttons, and it waits again
 * until the write shows up before asserting.
 */
package com.pelreren.litefamily.ui.setting

import android.app.Activity
import android.provider.Settings
import android.content.ComponentName
import android.app.AlertDialog
import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonParser
import com.htstar.cnked.BraceletTestBase
import com.lorvatix.cnfamily.R
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.view.wheelview_timer.WheelView
import com.zenbeno.core.service.NotifyService
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The bracelet setting screens against the bracelet stand-in and the server replacement. */
@RunWith(RobolectricTestRunner::class)
class BraceletSettingsTest : BraceletTestBase() {
    @Before
    fun initPreferences() {
        // What the manifest's FacebookInitProvider does before the app starts on a device.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible, so its views
     * can be looked up as soon as this returns.
     */
    private fun <T : Activity> open(activity: Class<T>): T = Robolectric.buildActivity(activity).setup().get()

    /** Turns the wheel of the open value popup to value and confirms. */
    private fun pickInPopup(values: Array<String>, value: String) {
        // Reads the most recently shown popup window, so this must run after the click that opens
        // it; otherwise an earlier popup would be used.
        val popup = shadowOf(context).latestPopupWindow.contentView
        // The wheel's current item is an index into values: picking "10000" selects that string's
        // position in step_items, and a value missing from the array gives indexOf -1.
        popup.findViewById<WheelView>(com.zenbeno.core.R.id.radius).currentItem = values.indexOf(value)
        popup.findViewById<View>(com.zenbeno.core.R.id.btn_ok).performClick()
    }

    @Test
    fun stepGoalIsReadFromAndSavedToTheServer() {
        // The step goal lives in the backend account, so the server is started empty and then
        // reset from a seed holding that account with a goal of 6000.
        val server = BackendServer.start(null)
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000009", "token": "tok1", "stepTarget": 6000}]}""")
        server.reset(seed.path)
        // The saved login carries the same device serial, token and 6000 goal as the seeded
        // account, so the screen's server requests refer to that account.
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 6000, "tok1", "13800000009", isExist = "1"))

        val activity = open(StepTargetActivity::class.java)
        val stepDesc = activity.findViewById<TextView>(R.id.stepDesc)
        // Waiting for 6000 makes sure the account was loaded before the goal is changed.
        waitFor { stepDesc.text == "6000" }
        activity.findViewById<View>(R.id.view_1).performClick()
        pickInPopup(activity.resources.getStringArray(com.htstar.cnked.R.array.step_items), "10000")

        waitFor { stepDesc.text == "10000" }
        // The admin call returns the account under data; its stepTarget must now be 10000, which
        // shows the goal was saved on the server and not only displayed.
        val account = JsonParser().parse(server.call("/admin/account", "kedDeviceSn", "KED1")).asJsonObject["data"].asJsonObject
        assertEquals(10000, account["stepTarget"].asInt)
    }

    @Test
    fun sedentaryReminderIsEditedAndSavedToTheBracelet() {
        // The reminder starts off, from 9 to 18 every 30 minutes; the test changes the switch, the
        // interval and the days but not the end hour, which must stay 18.
        connectBracelet(""""longSit": {"isOnOff": false, "startHour": 9, "endHour": 18, "interval": 30}""")
        val activity = open(LongSitActivity::class.java)
        val start = activity.findViewById<TextView>(R.id.noticeStartTimeDesc)
        // startHour 9 is shown zero-padded as 09:00; waiting for it means the reminder was read
        // from the bracelet.
        waitFor { start.text == "09:00" }

        activity.findViewById<View>(R.id.noticeEnableSw).performClick()
        activity.findViewById<View>(R.id.view_2).performClick()
        pickInPopup(activity.resources.getStringArray(com.htstar.cnked.R.array.notice_interval), "60")
        // Friday is picked on the repeat-day page; coming back recreates the reminder's view.
        activity.findViewById<View>(R.id.view_3).performClick()
        // Runs the posted main-thread work so the repeat-day page and its list are in place before
        // a row is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // Position 4 is the fifth entry of the weeks list checked below; the holder exists only
        // after the list has been laid out, hence the non-null assertion.
        activity.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        // On the repeat-day page the title button keeps the picked days and returns to the
        // reminder.
        activity.findViewById<View>(R.id.base_title_right).performClick()
        // The save button is pressed only once the recreated reminder view exists and loading has
        // ended.
        waitFor { activity.findViewById<View>(R.id.noticeTimeDesc) != null && activity.findViewById<View>(R.id.pb_loading).visibility == View.GONE }
        // This second title press saves the whole reminder to the bracelet and closes the screen.
        activity.findViewById<View>(R.id.base_title_right).performClick()

        waitFor { activity.isFinishing }
        val longSit = bracelet()["longSit"].asJsonObject
        assertTrue(longSit["isOnOff"].asBoolean)
        assertEquals(60, longSit["interval"].asInt)
        // Seven entries with only index 4 true: the day picked at list position 4.
        assertEquals(listOf(false, false, false, false, true, false, false), longSit["weeks"].asJsonArray.map { it.asBoolean })
        assertEquals(18, longSit["endHour"].asInt)
    }

    @Test
    fun timePickerOpensOnTheReminderTimeSoOkKeepsIt() {
        connectBracelet(""""longSit": {"isOnOff": true, "startHour": 9, "endHour": 23, "endMinute": 59, "interval": 30}""")
        val activity = open(LongSitActivity::class.java)
        val end = activity.findViewById<TextView>(R.id.noticeEndTimeDesc)
        waitFor { end.text == "23:59" }
        activity.findViewById<View>(R.id.view_5).performClick()
        // OK without turning a wheel: if the picker opened on any other time, the end time would
        // change to that time.
        shadowOf(context).latestPopupWindow.contentView.findViewById<View>(com.zenbeno.core.R.id.btn_ok).performClick()
        assertEquals("23:59", end.text.toString())
    }

    @Test
    fun raiseToWakeAndAutomaticHeartRateSwitchesWriteTheBracelet() {
        // No switch on this screen touches language 4; the last assertion checks that writing
        // upHander and heartOpen leaves it as it was.
        connectBracelet(""""deviceState": {"upHander": 0, "language": 4}, "heartOpen": false""")
        val activity = open(SwitchSettingActivity::class.java)
        waitFor { activity.findViewById<View>(R.id.pb_loading).visibility == View.GONE }

        activity.findViewById<Switch>(R.id.lightScreenSw).performClick()
        // Each switch is awaited in the state file before the next click, so the two writes are
        // checked one at a time.
        waitFor { bracelet()["deviceState"].asJsonObject["upHander"].asInt == 1 }
        activity.findViewById<Switch>(R.id.heartRateSw).performClick()
        waitFor { bracelet()["heartOpen"].asBoolean }
        assertEquals(4, bracelet()["deviceState"].asJsonObject["language"].asInt)
    }

    @Test
    fun pickedLanguageIsWrittenToTheBraceletAndClosesTheScreen() {
        connectBracelet(""""deviceState": {"language": 0, "upHander": 1}""")
        val activity = open(LangSelectedActivity::class.java)
        // The screen counts as loaded once lang3Check is visible, so the pick below replaces a
        // value already read.
        waitFor { activity.findViewById<View>(R.id.lang3Check).visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.view_2).performClick()

        waitFor { activity.isFinishing }
        // The view_2 row writes language 12 and leaves upHander at its seeded 1.
        assertEquals(12, bracelet()["deviceState"].asJsonObject["language"].asInt)
        assertEquals(1, bracelet()["deviceState"].asJsonObject["upHander"].asInt)
    }

    /** Listener-access prompt, then the notification switches written to the bracelet stand-in. */
    @Test
    fun notificationSwitchesNeedListenerAccessThenWriteTheBracelet() {
        connectBracelet(""""notice": {"sms": true}, "deviceState": {"isNotice": 0}""")
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG)

        // Without notification-listener access the screen asks to open the system settings.
        val asking = open(NotificationActivity::class.java)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button must start the system screen for listener settings;
        // nextStartedActivity takes the first intent the activity started.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(asking).nextStartedActivity.action)

        // The platform records granted listener access by listing a component's flattened name in
        // enabled_notification_listeners, so a screen opened after this finds NotifyService
        // allowed.
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            ComponentName(context, NotifyService::class.java).flattenToString())
        val activity = open(NotificationActivity::class.java)
        val sms = activity.findViewById<Switch>(R.id.msgNoticeSwitch)
        // sms was seeded true, so a checked switch shows that the notice settings came from the
        // bracelet.
        waitFor { sms.isChecked }
        activity.findViewById<Switch>(R.id.wechatNoticeSwitch).performClick()
        activity.findViewById<Switch>(R.id.notificationSwitch).performClick()

        // wechat is absent from the seed, so until it is written ?. turns the missing key into
        // null, which does not equal true; isNotice must go from 0 to 1 through the
        // notificationSwitch.
        waitFor { bracelet()["notice"].asJsonObject["wechat"]?.asBoolean == true && bracelet()["deviceState"].asJsonObject["isNotice"].asInt == 1 }
        assertTrue(bracelet()["notice"].asJsonObject["sms"].asBoolean)
    }

    /** Access granted in the system settings opened from the dialog; back on the screen, the switches work. */
    @Test
    fun notificationSwitchesLoadOnReturnWithListenerAccess() {
        connectBracelet(""""notice": {"sms": true}""")
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG)
        // An empty list means no listener has access, so opening the screen shows the dialog.
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners", "")
        val controller = Robolectric.buildActivity(NotificationActivity::class.java).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Pausing and stopping the activity acts as leaving for the system settings; access is
        // then granted while the screen is stopped.
        controller.pause().stop()
        Settings.Secure.putString(context.contentResolver, "enabled_notification_listeners",
            ComponentName(context, NotifyService::class.java).flattenToString())
        // restart and resume bring back the same activity without recreating it, so the switches
        // load only if the screen checks access again on return.
        controller.restart().resume()

        waitFor { controller.get().findViewById<Switch>(R.id.msgNoticeSwitch).isChecked }
        controller.get().findViewById<Switch>(R.id.wechatNoticeSwitch).performClick()
        waitFor { bracelet()["notice"].asJsonObject["wechat"]?.asBoolean == true }
    }
}
