/*
 * Checks the privacy policy dialog activity: each of its two buttons sets the activity result and
 * finishes it, and each sets or clears AppSP.isPrivacypolicy. The one clickable span in the
 * content text starts the help web page. Each check builds a fresh activity through open(), so the
 * two buttons never act on the same instance.
 */
package com.pelreren.litefamily.ui.activity

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.htstar.cnked.R
import com.htstar.cnked.RoboTestBase
import com.pelreren.litefamily.ui.activity.function.PolicyDialogActivity
import com.pelreren.litefamily.ui.activity.web.HelpWebViewActivity
import com.zenbeno.core.util.AppSP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The privacy policy dialog: cancel, link to the policy page, accept. */
@RunWith(RobolectricTestRunner::class)
class PolicyDialogActivityTest : RoboTestBase() {
    private fun open() = Robolectric.buildActivity(PolicyDialogActivity::class.java).setup().get()

    @Test
    fun cancelKeepsThePromptAndAcceptClearsIt() {
        val cancelled = open()
        cancelled.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertTrue(cancelled.isFinishing)
        // The flag stays true after a cancel, so the prompt comes back at the next start.
        assertTrue(AppSP.isPrivacypolicy)

        val accepted = open()
        accepted.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).resultCode)
        assertTrue(accepted.isFinishing)
        // Accepting turns the flag false, the value the launch test sets to skip the prompt.
        assertFalse(AppSP.isPrivacypolicy)
    }

    @Test
    fun policyTitleLinkOpensThePrivacyPage() {
        val activity = open()
        val content = activity.findViewById<TextView>(R.id.tv_content)
        // single() fails if the content text carries no clickable span or more than one.
        val link = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java).single()
        val linked = content.text.subSequence((content.text as Spanned).getSpanStart(link), (content.text as Spanned).getSpanEnd(link))
        // The span must cover exactly the user_protocol_title text, no more and no less.
        assertEquals(activity.getString(R.string.user_protocol_title), linked.toString())
        // Calls the span's onClick directly, which is what a tap on it would do.
        link.onClick(content)
        assertEquals(HelpWebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
