/*
 * Runs a one-minute manual heart-rate test screen. On open it loads the last stored manual reading
 * of type "0" and shows its value, time and threshold. The test button toggles between startTest
 * and stopTest, which swap the number for the animated HeartRateView and back. The timer's running
 * flag is the shared state: while it is set, the back arrow, share icon and hardware keys are
 * blocked with a toast. At the end of the countdown the rate is read on an IO coroutine, then
 * shown, the test is stopped and the rate is uploaded on the main thread.
 */
package com.zenbeno.bracelet

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.util.Screenshots
import com.zenbeno.bracelet.view.HeartRateView
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class ManualHeartActivity : BleBaseActivity() {

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * The callback gets a millisecond count and treats zero as finished; otherwise it labels the
     * button in whole seconds, e.g. 42300 becomes 42.3 and rounds to 42.
     */
    private val timer = MyCountDownTimer(60000) {
        if (it == 0L) {
            // Countdown finished: read the measured rate, show it and upload it
            Toast.makeText(this, getString(R.string.testing_completed), Toast.LENGTH_SHORT).show()
            CoroutineScope(Dispatchers.IO).launch {
                // A null reading falls back to 0, so 0 is both shown and uploaded.
                val curHeartRate = HealthDataHelper.heartRate() ?: 0
                // Views, toasts and stopTest must run on the main thread, not on the IO
                // dispatcher.
                withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.heartRateValue).text = curHeartRate.toString()
                    stopTest()
                    uploadHeart(curHeartRate)
                }
            }
        } else {
            findViewById<Button>(R.id.testBtn).text =
                getString(R.string.exit_inspection, (it / 1000f).roundToInt())
        }
    }

    override fun setContentViewId(): Int {
        return R.layout.activity_manual_heart
    }

    override fun initView() {
        val title = getString(R.string.heart_test)
        updateTitle(title, Color.parseColor("#FFE9534F"))

        updateManualData()
        findViewById<HeartRateView>(R.id.heartRate).visibility = View.INVISIBLE
        findViewById<Button>(R.id.testBtn).setOnClickListener {
            // The running flag, not the button text, decides whether a press starts or stops the
            // test.
            if (timer.running) stopTest()
            else startTest()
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

        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // The pull gesture loads nothing; the spinner is cleared at once.
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }
    }

    private fun startTest() {
        timer.start()
        // The flag is set here by hand and cleared only in stopTest; the back, share and key
        // handlers all read it.
        timer.running = true

        findViewById<HeartRateView>(R.id.heartRate).visibility = View.VISIBLE
        findViewById<TextView>(R.id.heartRateValue).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.heartUnit).visibility = View.INVISIBLE
        HealthDataHelper.startHeartTest()
    }

    fun stopTest() {
        Toast.makeText(this, getString(R.string.test_out), Toast.LENGTH_SHORT).show()
        timer.cancel()
        HealthDataHelper.endHeartTest()
        timer.running = false
        findViewById<HeartRateView>(R.id.heartRate).visibility = View.INVISIBLE
        HealthDataHelper.endHeartTest()
        findViewById<Button>(R.id.testBtn).text = getString(R.string.starting_test)
        findViewById<TextView>(R.id.heartRateValue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.heartUnit).visibility = View.VISIBLE
    }

    private fun updateManualData() {
        startLoading()
        // The callback is marshalled onto the UI thread; a null bean shows 0 for value and
        // threshold and "--" for the time.
        HealthDataHelper.getManual("0") { manualBean ->
            runOnUiThread {
                stopLoading()
                findViewById<TextView>(R.id.heartRateValue).text =
                    (manualBean?.content ?: 0).toString()
                findViewById<TextView>(R.id.lastTestTime).text =
                    "${getString(R.string.last_test)}${manualBean?.updateTime ?: "--"}"
                findViewById<TextView>(R.id.heartRangeValue).text =
                    (manualBean?.threshold ?: 0).toString()
                findViewById<TextView>(R.id.lastTestTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.heartUnit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.heartRangeValue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.heartRateValue).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Uses the same type "0" that updateManualData reads, with the current local time as
     * yyyy-MM-dd HH:mm:ss; the empty callback means the result is ignored.
     */
    fun uploadHeart(curHeartRate: Int) {
        HealthDataHelper.uploadManual(
            "0",
            curHeartRate.toString(),
            simpleDateFormat.format(Date())
        ) {

        }
    }

    /**
     * Returning true consumes every key while a test runs, so the screen cannot be left mid-test.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (timer.running) {
            Toast.makeText(this, getString(R.string.please_exit_detection), Toast.LENGTH_SHORT)
                .show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Ends the heart test and the countdown even if the screen is destroyed mid-test.
        HealthDataHelper.endHeartTest()
        timer.cancel()
    }
}
