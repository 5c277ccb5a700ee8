/*
 * Tests the about screen and the help web view: help page addresses chosen by the default Locale,
 * back-key handling in the web view, and the update download. The download service is driven by
 * hand. The service intent that DownloadHelper.submit started is taken from the shadow application
 * and passed to buildService. Progress is read from the download_single SharedPreferences, keyed
 * by file path. The failure test uses a loopback socket that accepts the connection but never
 * answers, which keeps one task open while another completes.
 */
package com.pelreren.litefamily.ui.activity.function

import android.app.AlertDialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.facebook.internal.FacebookInitProvider
import com.htstar.cnked.R
import com.htstar.cnked.RoboTestBase
import com.htstar.cnked.waitFor
import com.mibeto.download.DownloadHelper
import com.mibeto.download.FileInfo
import com.mibeto.download.bean.RequestInfo
import com.mibeto.download.service.DownloadSingleService
import com.pelreren.litefamily.ui.activity.web.HelpWebViewActivity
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
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Locale
import java.util.zip.ZipFile

/** Help pages by language, about us and the update download. */
@RunWith(RobolectricTestRunner::class)
class AboutUsActivityTest : RoboTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun init() {
        // Runs the Facebook init provider before any activity, as the other screen tests do.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // US locale, so the help addresses start in the en_us folder until a test changes the
        // locale.
        Locale.setDefault(Locale.US)
    }

    /** Clicks a row of the about screen and opens the help page it starts; returns the URL loaded. */
    private fun openPage(about: AboutUsActivity, row: Int): String? {
        about.findViewById<View>(row).performClick()
        // Builds the help activity from the intent the row started. lastLoadedUrl is null if the
        // page loaded nothing.
        val help = Robolectric.buildActivity(HelpWebViewActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        return shadowOf(help.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl
    }

    @Test
    fun aboutAndAgreementRowsOpenTheHelpPagesInThePhoneLanguage() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // The language folder follows the Locale at the moment of the click: en_us for US, zh_cn
        // for SIMPLIFIED_CHINESE, zh_tw for TRADITIONAL_CHINESE. The same about screen is reused
        // for each click.
        assertEquals("http://docs.example/ked/en_us/About_Us.html", openPage(about, R.id.text_about_us))
        assertEquals("http://docs.example/ked/en_us/Privacy.html", openPage(about, R.id.text_agreement))
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        assertEquals("http://docs.example/ked/zh_cn/Privacy.html", openPage(about, R.id.text_agreement))
        Locale.setDefault(Locale.TRADITIONAL_CHINESE)
        assertEquals("http://docs.example/ked/zh_tw/About_Us.html", openPage(about, R.id.text_about_us))
    }

    @Test
    fun onlyTheBackKeyGoesBackFromAFollowedLink() {
        val help = Robolectric.buildActivity(HelpWebViewActivity::class.java).setup().get()
        val web = help.findViewById<android.webkit.WebView>(R.id.webView)
        // The web view records the help page and then a link followed in it
        listOf(shadowOf(web).lastLoadedUrl, "http://docs.example/ked/en_us/manual/bands.html").forEach { shadowOf(web).pushEntryToHistory(it) }
        assertTrue(web.canGoBack())
        // A key other than back is not consumed, and goBack is never called.
        assertFalse(help.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(0, shadowOf(web).goBackInvocations)
        // Back is consumed and calls goBack exactly once.
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    @Test
    fun checkVersionDownloadsTheNewerApkToAFile() {
        BackendServer.start(null)
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // The installed version reads V1.0.0, while the checks below expect the downloaded file to
        // carry 1.0.1.
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.text_version).text.toString())
        about.findViewById<View>(R.id.text_check_version).performClick()
        // The version check completes asynchronously, so the wait polls until its dialog is
        // showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // DownloadHelper.submit started the download service with the request list.
        val intent = shadowOf(app).nextStartedService
        @Suppress("UNCHECKED_CAST")
        val apk = (intent.getSerializableExtra("service_intent_extra") as ArrayList<RequestInfo>).single().downloadInfo.file
        // Robolectric does not run started services, so the service is built from that intent and
        // given a start command (flags 0, start id 1).
        Robolectric.buildService(DownloadSingleService::class.java, intent).create().startCommand(0, 1)
        val state = app.getSharedPreferences("download_single", Context.MODE_PRIVATE)
        waitFor { state.getInt(apk.path, -1) == FileInfo.STATUS_COMPLETE }
        // Opening the file as a zip shows the whole APK arrived. Its assets README must name
        // 1.0.1.
        ZipFile(apk).use { zip ->
            val readme = zip.getInputStream(zip.getEntry("assets/README.txt")).reader().readText()
            assertTrue(readme, readme.contains("1.0.1"))
        }
        assertTrue(apk.name.endsWith("1.0.1.apk"))
    }

    @Test
    fun aFailedDownloadRemovesOnlyItsOwnFileAndTheServiceStopsAfterTheLast() {
        BackendServer.start(null)
        // Port 0 picks a free port on the loopback address, with a backlog of 1. Nothing is ever
        // written to the accepted connection, so that download waits for an answer.
        val mirror = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // The file already holds content, which must be deleted when its download fails.
        val broken = File(app.filesDir, "broken.apk").apply { writeText("old part") }
        val apk = File(app.filesDir, "litefamily-1.0.1.apk")
        DownloadHelper.getInstance().addTask("http://127.0.0.1:${mirror.localPort}/litefamily-1.0.1.apk", broken, null)
            .addTask("http://gateway.example:10000/download/litefamily-1.0.1.apk", apk, null).submit(app)
        // Skips started services whose intent lacks the request-list extra.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.hasExtra("service_intent_extra") }
        val service = Robolectric.buildService(DownloadSingleService::class.java, intent).create().startCommand(0, 1).get()
        // Blocks until the service's first download connects to the silent socket.
        val connection = mirror.accept()
        val state = app.getSharedPreferences("download_single", Context.MODE_PRIVATE)
        waitFor { state.getInt(apk.path, -1) == FileInfo.STATUS_COMPLETE }
        // The first download still waits for its answer, so the service keeps running.
        assertFalse(shadowOf(service).isStoppedBySelf)
        // Closing the connection fails the first download. The service must then stop itself,
        // having no task left.
        connection.close()
        waitFor { shadowOf(service).isStoppedBySelf }
        // Only the failed task's file is deleted; the completed APK is still a readable zip.
        assertFalse(broken.exists())
        ZipFile(apk).use { assertTrue(it.getEntry("assets/README.txt") != null) }
        // Releases the port taken for the silent socket.
        mirror.close()
    }
}
