/*
 * Runs a one-minute manual temperature test and shows its result. The test button starts a
 * countdown, a pulsing icon animation and the helper's startHeartTest, and each tick relabels the
 * button with the seconds left. When the countdown reports zero, the current reading is fetched
 * off the main thread, counted up into the text and gauge, uploaded as a manual record, and the
 * test is stopped. The timer's running flag is the shared state that the test button, share icon
 * and back arrow check, and only startTest and stopTest change it.
 */
package com.zenbeno.bracelet

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.util.Screenshots
import com.zenbeno.bracelet.view.TemperatureView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManualTempActivity : BleBaseActivity() {

    /**
     * Formats the upload timestamp using the device's default locale and time zone.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * The callback gets the milliseconds left, where zero means the test has ended and any other
     * value relabels the button.
     */
    private val timer = MyCountDownTimer(60 * 1000L) {
        if (it == 0L) {
            Toast.makeText(
                this@ManualTempActivity,
                getString(R.string.testing_completed), Toast.LENGTH_SHORT
            ).show()
            // The reading is fetched on the IO dispatcher and the view work switches back to Main;
            // a missing reading becomes 0, which shows as 0.0.
            CoroutineScope(Dispatchers.IO).launch {
                // The helper's reading is in hundredths of a degree, so 3654 becomes 36.54.
                val temp = HealthDataHelper.getCurrentTemp() ?: 0
                withContext(Dispatchers.Main) {
                    updateTemp(temp * 0.01f)
                    uploadTemp(temp * 0.01f)
                    // Runs after the display and upload, clearing the running flag and restoring
                    // the button so the next press starts a new test.
                    stopTest()
                }
            }
        } else {
            // Seconds are rounded, so 59400 ms left shows 59.
            findViewById<Button>(R.id.testBtn).text =
                getString(R.string.exit_inspection, (it / 1000f).roundToInt())
        }
    }

    override fun setContentViewId(): Int {
        return R.layout.activity_manual_temperature
    }

    override fun initView() {
        updateTitle(getString(R.string.temperature_test_title), Color.parseColor("#FFFF871A"))
        updateManualData()
        initListener()
    }

    /**
     * Pulses the icon between 80% and 120% of its size around its centre, one second each way,
     * until stopTest clears it.
     */
    private fun doTesting() {
        val scaleAnimation =
            ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.duration = 1000L
        findViewById<ImageView>(R.id.tempIcon).startAnimation(scaleAnimation)
    }

    fun uploadTemp(value: Float) {
        // The same record type "3" is read back by updateManualData. The value keeps one decimal
        // (36.54 becomes "36.5", with a point in any locale, as toFloat reads it), with a
        // local-time timestamp.
        HealthDataHelper.uploadManual(
            "3",
            String.format(Locale.US, "%.1f", value),
            simpleDateFormat.format(Date(System.currentTimeMillis()))
        ) {}
    }

    /**
     * Loading stays visible until the record arrives, and the views are updated on the UI thread;
     * with no record the value shows "--" and the gauge is empty.
     */
    private fun updateManualData() {
        startLoading()
        HealthDataHelper.getManual("3") {
            runOnUiThread {
                stopLoading()
                findViewById<TextView>(R.id.tempValue).text = it?.content ?: "--"
                // The gauge takes temperature over 50, so 36.5 gives 0.73.
                findViewById<TemperatureView>(R.id.tempView).setProgress(
                    ((it?.content?.toFloat() ?: 0f) / 50)
                )
            }
        }
    }

    /**
     * The running flag is set here, so the next button press calls stopTest instead of starting a
     * second countdown.
     */
    private fun startTest() {
        timer.start()
        timer.running = true
        doTesting()
        HealthDataHelper.startHeartTest()
        setTestingVisibility(true)
    }

    fun stopTest() {
        Toast.makeText(this, getString(R.string.test_out), Toast.LENGTH_SHORT).show()
        timer.cancel()
        timer.running = false
        findViewById<ImageView>(R.id.tempIcon).clearAnimation()
        HealthDataHelper.endHeartTest()
        findViewById<Button>(R.id.testBtn).text = getString(R.string.starting_test)
        setTestingVisibility(false)
    }

    /**
     * The value and unit are hidden during a test, so no earlier reading shows while measuring.
     */
    private fun setTestingVisibility(testing: Boolean) {
        findViewById<TextView>(R.id.tempValue).visibility = if (testing) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tempUnit).visibility = if (testing) View.GONE else View.VISIBLE
    }

    private fun initListener() {
        findViewById<Button>(R.id.testBtn).setOnClickListener {
            if (timer.running) stopTest() else startTest()
        }

        onRightIconClicked(R.drawable.ic_share) {
            // Sharing and leaving are refused while a test is running, so the test is ended
            // through stopTest (or onDestroy, should the screen go all the same).
            if (timer.running) {
                Toast.makeText(
                    this@ManualTempActivity,
                    getString(R.string.please_exit_detection), Toast.LENGTH_SHORT
                ).show()
                return@onRightIconClicked
            }

            Screenshots().activityShot(this)
        }

        findViewById<ImageView>(R.id.base_image_back).setOnClickListener {
            if (timer.running) {
                Toast.makeText(
                    this@ManualTempActivity,
                    getString(R.string.please_exit_detection), Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            finish()
        }
        // Refreshing reloads nothing and only ends the spinner at once.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }
    }

    /**
     * Counts the shown value up linearly from 0 to the result over two seconds, formatted in the
     * default locale; a result of 36.54 ends showing "36.5" with gauge progress 0.7308.
     */
    fun updateTemp(result: Float) {
        findViewById<ImageView>(R.id.tempIcon).animation = null
        val tempAnim = ValueAnimator.ofFloat(0f, result)
        tempAnim.duration = 2000
        tempAnim.interpolator = LinearInterpolator()
        tempAnim.addUpdateListener {
            findViewById<TextView>(R.id.tempValue).text =
                String.format("%.1f", it.animatedValue)
            findViewById<TemperatureView>(R.id.tempView).setProgress(
                (it.animatedValue as Float) / 50
            )
        }
        tempAnim.start()
    }

    private fun isTesting(): Boolean {
        return true
    }

    /**
     * Cancels the countdown and ends the test, so neither keeps running after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        HealthDataHelper.endHeartTest()
    }
}
