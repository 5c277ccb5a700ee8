/*
 * Exercises the profile screen against a local backend seeded with one account. List rows 0 to 5
 * are photo, nickname, sex, birthday, height and weight, and each test changes one of them, then
 * reads the stored profile back from the backend's admin account path. Popups are reached through
 * the application's latest popup window and text edits through the editor activity that a row
 * click starts. The photo comes from faked camera and crop results. The session token stored at
 * login matches the seeded one; replacing it makes the upload end in the re-login dialog.
 */
package com.pelreren.litefamily.ui.activity.function

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import com.facebook.internal.FacebookInitProvider
import com.google.gson.JsonParser
import com.htstar.cnked.R
import com.htstar.cnked.RoboTestBase
import com.htstar.cnked.answer
import com.htstar.cnked.waitFor
import com.pelreren.litefamily.login.LoginActivity
import com.zenbeno.core.bean.LoginBean
import com.zenbeno.core.util.SharedPreferencesUtils
import com.zenbeno.core.view.wheelview_timer.WheelView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.LocalDate

/** The profile screen and its editors against the backend replacement; the forced re-login, met on the photo upload. */
@RunWith(RobolectricTestRunner::class)
class SettingInfoActivityTest : RoboTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        // Each test starts the backend from a fresh seed: Ann, sex 1, born 1990-05-07, 170 cm and
        // 60 kg. The display and conversion assertions below depend on these values.
        val seed = File.createTempFile("seed", ".json")
        seed.writeText("""{"accounts": [{"kedDeviceSn": "KED1", "phone": "13800000001", "token": "tok1", "profile":
            {"humanName": "Ann", "humanSex": 1, "humanBirthday": "1990-05-07 00:00:00", "humanHeight": "170", "humanWeight": "60"}}]}""")
        BackendServer.start(seed.path)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The stored serial and token equal the seeded account's, so the screen's requests reach
        // that account.
        SharedPreferencesUtils.saveLoginInfo(LoginBean(null, "Ann", null, 0, null, "KED1", 8000, "tok1", "13800000001", isExist = "1"))
    }

    private fun open(name: String = "Ann"): SettingInfoActivity {
        val activity = Robolectric.buildActivity(SettingInfoActivity::class.java).setup().get()
        // Returns only once the nickname row shows name, so the profile has been loaded and bound
        // before a test reads other rows.
        waitFor { message(activity, 1) == name }
        return activity
    }

    /**
     * Reads a bound row; the !! fails if the row is scrolled off or not yet laid out.
     */
    private fun row(activity: Activity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.set_recyclerview).findViewHolderForAdapterPosition(position)!!.itemView

    private fun message(activity: Activity, position: Int) =
        row(activity, position).findViewById<TextView>(R.id.set_tv_message).text.toString()

    private fun popup() = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /**
     * Fetches the seeded account's profile object straight from the backend, apart from anything
     * the app holds locally.
     */
    private fun profile(): JsonObject = JsonParser.parseString(URL("http://gateway.example:10000/admin/account?kedDeviceSn=KED1").readText())
        .asJsonObject.getAsJsonObject("data").getAsJsonObject("profile")

    @Test
    fun profileShowsTheServerValuesInTheChosenUnit() {
        // Unit 1 shows 170 cm as 170 / 30.48 = 5.58 feet, rounded to 5.6, and 60 kg as 60 ×
        // 2.20462 = 132.28 pounds, rounded to 132.3.
        SharedPreferencesUtils.setAreaUnit(1)
        val activity = open()
        assertEquals(listOf("Ann", "Man", "1990-05-07", "5.6", "132.3"), (1..5).map { message(activity, it) })
    }

    @Test
    @Config(qualifiers = "w320dp-h160dp")
    fun photoStaysOnItsRowWhenTheListScrolls() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.set_recyclerview)
        // The short window makes the list scroll, and row 0 is recycled after the scroll. Every
        // row still bound must keep its photo view hidden, so distinct() must collapse to GONE
        // alone. An empty result, with no rows bound, would also fail.
        list.scrollBy(0, 10_000)
        assertTrue(list.findViewHolderForAdapterPosition(0) == null)
        assertEquals(listOf(View.GONE), (1..5).mapNotNull { list.findViewHolderForAdapterPosition(it) }
            .map { it.itemView.findViewById<View>(R.id.setting_photo).visibility }.distinct())
    }

    @Test
    fun profileWithAnEmptyBirthdayStartsTheWheelAtToday() {
        // The loaded profile here has an empty humanBirthday; confirming the wheel without moving
        // it must then show today's date.
        answer("getDeviceInfo", """{"code":0,"msg":"ok","data":{"humanName":"Ann","humanSex":1,"humanBirthday":"","humanHeight":"170","humanWeight":"60"}}""")
        val activity = open()
        row(activity, 3).performClick()
        popup().findViewById<View>(R.id.wheel_confirm).performClick()
        waitFor { message(activity, 3) == LocalDate.now().toString() }
    }

    @Test
    fun sexPopupAndBirthdayWheelAreStoredOnTheServer() {
        val activity = open()
        row(activity, 2).performClick()
        // The second popup item shows Woman and is stored as humanSex 0, while the seed's 1 shows
        // as Man.
        popup().findViewById<View>(R.id.popup_item_second).performClick()
        waitFor { message(activity, 2) == "Woman" }
        assertEquals(0, profile()["humanSex"].asInt)

        row(activity, 3).performClick()
        val year = popup().findViewById<WheelView>(R.id.year)
        // One step on the year wheel turns 1990 into 1991 and keeps month and day; both the row
        // and the start of the server's stored birthday must show it.
        year.setCurrentItem(year.getCurrentItem() + 1)
        popup().findViewById<View>(R.id.wheel_confirm).performClick()
        waitFor { message(activity, 3) == "1991-05-07" }
        assertTrue(profile()["humanBirthday"].asString.startsWith("1991-05-07"))
    }

    /** Opens the editor of the row at position, types value and saves; returns what the editor showed. */
    private fun edit(activity: Activity, position: Int, value: String): String {
        row(activity, position).performClick()
        // The row click only records an intent; the editor is built from that intent, so it
        // receives exactly what the screen passed.
        val edit = Robolectric.buildActivity(SettingInfoEditActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val input = edit.findViewById<EditText>(R.id.et_content)
        val shown = input.text.toString()
        input.setText(value)
        edit.findViewById<View>(R.id.base_title_image_right).performClick()
        // The editor finishing marks the save as done; callers then read the server.
        waitFor { edit.isFinishing }
        return shown
    }

    @Test
    fun newNicknameWeightAndHeightAreStoredOnTheServerAndShownBack() {
        val activity = open()
        assertEquals("Ann", edit(activity, 1, "Nina"))
        assertEquals("Nina", profile()["humanName"].asString)
        assertEquals("Nina", message(activity, 1))
        // A new screen showing Nina proves that the value comes back from the server, not only
        // from the edited row.
        assertEquals("Nina", message(open("Nina"), 1))

        assertEquals("60", edit(activity, 5, "79.5"))
        assertEquals("79.5", profile()["humanWeight"].asString)
        assertEquals("79.5", message(activity, 5))
        // Imperial height is shown and typed in decimal feet.
        SharedPreferencesUtils.setAreaUnit(1)
        // With unit 1 the editor is prefilled with 5.6 feet. Typing 5.2 feet is sent as 5.2 ×
        // 30.48 = 158.496, stored as 158.5 cm, and a new screen converts it back to 5.2.
        assertEquals("5.6", edit(activity, 4, "5.2"))
        assertEquals("158.5", profile()["humanHeight"].asString)
        assertEquals("5.2", message(open("Nina"), 4))
    }

    @Test
    fun aLonePointIsNotTakenForAWeight() {
        val activity = open()
        row(activity, 5).performClick()
        val edit = Robolectric.buildActivity(SettingInfoEditActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // A lone point is rejected: a toast appears, the editor stays open and the server keeps
        // 60.
        edit.findViewById<EditText>(R.id.et_content).setText(".")
        edit.findViewById<View>(R.id.base_title_image_right).performClick()
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertFalse(edit.isFinishing)
        assertEquals("60", profile()["humanWeight"].asString)
    }

    /** Takes a photo through the camera and crop screens and answers the upload's dialog with button; returns the picture. */
    private fun pickPhoto(activity: Activity, button: Int = AlertDialog.BUTTON_POSITIVE): ByteArray {
        // The permission is granted up front, so the first popup item starts the capture intent
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        row(activity, 0).performClick()
        popup().findViewById<View>(R.id.popup_item_first).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals("content://com.lorvatix.cnfamily/external/litefamily_header.png",
            camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString())
        val picture = "a cropped head picture".toByteArray()
        // Plays the camera's part: writes the bytes to the external storage file behind the
        // capture's output URI, then returns RESULT_OK.
        File(Environment.getExternalStorageDirectory(), "litefamily_header.png").writeBytes(picture)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        // Plays the crop screen's part the same way, writing the bytes to the path in the crop
        // intent's output extra. The uploaded picture therefore equals the returned array.
        File(crop.getParcelableExtra<Uri>("output")!!.path!!).writeBytes(picture)
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        return picture
    }

    @Test
    fun newPhotoIsUploadedServedAndSetAsHeadPicture() {
        val activity = open()
        // Declining the upload dialog must leave the loading bar hidden; the second pick accepts
        // it.
        pickPhoto(activity, AlertDialog.BUTTON_NEGATIVE)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.base_pb_loading).visibility)
        val picture = pickPhoto(activity)
        // The stored photo URL becomes an http address only after the upload. It must equal the
        // account's headPortrait and serve exactly the picked bytes.
        waitFor { SharedPreferencesUtils.getPhotoUrl().orEmpty().startsWith("http") }
        val url = SharedPreferencesUtils.getPhotoUrl()!!
        assertEquals(url, JsonParser.parseString(URL("http://gateway.example:10000/admin/account?kedDeviceSn=KED1").readText())
            .asJsonObject.getAsJsonObject("data")["headPortrait"].asString)
        assertArrayEquals(picture, URL(url).readBytes())
    }

    @Test
    fun expiredSessionBringsTheReLoginDialog() {
        val activity = open()
        // With a token the backend does not hold, the upload ends in the re-login dialog;
        // confirming it opens LoginActivity and empties the stored token.
        SharedPreferencesUtils.setUserLoginToken("expired")
        pickPhoto(activity)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialog_message) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.again_login), dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        dialog.findViewById<View>(R.id.btn_dialog_confire).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("", SharedPreferencesUtils.getUserLoginToken())
    }
}
