/*
 * Runs a manual blood-oxygen test screen that first fetches the last manual record of type "2" and
 * shows it as a percentage. The test button switches between startTest and stopTest. Together
 * these drive a 60-second countdown, an endless progress sweep on the oxygen view and the helper's
 * heart test. When the countdown reaches zero, a reading is taken off the main thread, uploaded
 * under the same type "2" with the current time, shown, and the test is stopped. The running flag
 * on the timer gates the test button, the share icon, the back icon and hardware keys.
 */
package com.zenbeno.bracelet

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.util.Screenshots
import com.zenbeno.bracelet.view.OxygenView
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Description: 血氧自助检测页面Activity
 *
 */
class ManualOxygenActivity : BleBaseActivity() {
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * The animated value runs from 0 to 1 over 3.5 seconds at constant speed and is passed
     * straight to the oxygen view as its progress.
     */
    private val animator = ObjectAnimator.ofFloat(0f, 1f).apply {
        duration = 3500
        interpolator = LinearInterpolator()
        // The sweep repeats until stopTest() or onDestroy cancels it.
        repeatCount = ObjectAnimator.INFINITE
        addUpdateListener {
            findViewById<OxygenView>(R.id.oxygenView).progressUpdate(it.animatedValue as Float)
        }
    }
    @SuppressLint("SetTextI18n")

    private val timer = MyCountDownTimer(60000L) {
        // A value of 0 marks the end of the countdown. Any other value is treated as milliseconds
        // left, so 45500 shows as 46 seconds on the button because 45.5 rounds up.
        if (it == 0L) {
            Toast.makeText(this, getString(R.string.testing_completed), Toast.LENGTH_SHORT).show()
            CoroutineScope(Dispatchers.IO).launch {
                // A missing reading falls back to 0, which is then both uploaded and shown as
                // "0%".
                val oxygen = HealthDataHelper.bloodOxygen() ?: 0
                uploadOxygen(oxygen)
                // Views are touched only after switching back to the main dispatcher.
                withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.oxygenValue).text = "$oxygen%"
                    stopTest()
                }
            }
        } else {
            findViewById<Button>(R.id.testBtn).text =
                getString(R.string.exit_inspection, (it / 1000f).roundToInt())
        }
    }

    override fun setContentViewId() = R.layout.activity_manual_oxygen

    override fun initView() {
        updateTitle(getString(R.string.oxygen_test_title), Color.parseColor("#FFFF5555"))
        initListener()
        updateManualData()
    }

    private fun initListener() {
        findViewById<Button>(R.id.testBtn).setOnClickListener {
            if (timer.running) {
                stopTest()
            } else {
                startTest()
            }
        }
        onRightIconClicked(R.drawable.ic_share) {
            if (timer.running) {
                Toast.makeText(this, getString(R.string.please_exit_detection), Toast.LENGTH_SHORT)
                    .show()
            } else {
                Screenshots().activityShot(this)
            }

        }
        findViewById<ImageView>(R.id.base_image_back).setOnClickListener {
            if (timer.running) {
                Toast.makeText(this, getString(R.string.please_exit_detection), Toast.LENGTH_SHORT)
                    .show()
            } else {
                finish()
            }
        }
        // The refresh gesture only hides the spinner again; no data is reloaded.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }
    }

    private fun startTest() {
        timer.start()
        // The flag is set by hand after starting, and every guard in this class reads it, so
        // stopTest must clear it as well.
        timer.running = true
        animator.start()
        HealthDataHelper.startHeartTest()
        setTestingVisibility(true)
    }

    internal fun stopTest() {
        Toast.makeText(this, getString(R.string.test_out), Toast.LENGTH_SHORT)
            .show()
        timer.cancel()
        timer.running = false
        animator.cancel()
        HealthDataHelper.endHeartTest()
        findViewById<Button>(R.id.testBtn).text = getString(R.string.starting_test)
        setTestingVisibility(false)
    }

    /**
     * The title and the value are hidden together during a test and shown together otherwise.
     */
    private fun setTestingVisibility(isTesting: Boolean) {
        findViewById<TextView>(R.id.oxygenTitle).visibility = if (isTesting) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.oxygenValue).visibility = if (!isTesting) View.VISIBLE else View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun updateManualData() {
        startLoading()
        // The reply is handled on the UI thread, and a null record shows as "--%".
        HealthDataHelper.getManual("2") {
            runOnUiThread {
                stopLoading()
                findViewById<TextView>(R.id.oxygenValue).text = "${it?.content ?: "--"}%"
            }
        }
    }

    internal fun uploadOxygen(oxygen: Int) {
        HealthDataHelper.uploadManual(
            "2",
            "$oxygen",
            simpleDateFormat.format(Date(System.currentTimeMillis()))
        ) {}
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (timer.running) {
            Toast.makeText(this, getString(R.string.please_exit_detection), Toast.LENGTH_SHORT)
                .show()
            // Returning true consumes every key, back included, while a test runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Cancels the countdown and the sweep and ends the test, so none keeps running after the
     * screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        animator.cancel()
        HealthDataHelper.endHeartTest()
    }
}
