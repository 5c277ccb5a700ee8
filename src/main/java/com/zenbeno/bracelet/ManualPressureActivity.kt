/*
 * Runs a one-minute manual blood pressure test and shows the last stored manual reading. The test
 * button starts a heart test on the helper and a countdown whose ticks relabel the button with the
 * seconds left. At 25 seconds left, one pressure read runs on the IO dispatcher and its result is
 * uploaded with a timestamp. When the countdown reaches zero, or the user stops early after an
 * upload has finished, the stored reading is fetched again. While timer.running is true, the back
 * icon, the share icon and key presses are refused with a toast.
 */
package com.zenbeno.bracelet

import android.graphics.Color
import android.util.Log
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

class ManualPressureActivity : BleBaseActivity() {

    /**
     * The callback gets the milliseconds left: zero marks the end of the minute, and any other
     * value is a tick.
     */
    private val timer = MyCountDownTimer(1000 * 60) {
        if (it == 0L) {
            Toast.makeText(this@ManualPressureActivity, getString(R.string.testing_completed), Toast.LENGTH_SHORT).show()
            findViewById<Button>(R.id.testBtn).text = getString(R.string.starting_test)
            findViewById<HeartRateView>(R.id.heartRate).visibility = View.INVISIBLE
            HealthDataHelper.endHeartTest()

            updateManualData()


        } else {

            // Rounds to whole seconds, so both 25400 ms and 24600 ms left give 25.
            val progress = (it / 1000F).run { Math.round(this) }
            // Read the pressure once, when 25 seconds are left
            if (!hasResult && progress == 25) {
                // Set before the coroutine starts, so a later tick that also rounds to 25 cannot
                // start a second read while the first is still running.
                hasResult = true
                CoroutineScope(Dispatchers.IO).launch {
                    val data = HealthDataHelper.pressure()

                    withContext(Dispatchers.Main) {
                        // A null result uploads as "0/0". The second element of the pair is taken
                        // as diastolic and the first as systolic.
                        val diastolic = data?.second ?: 0
                        val systolic = data?.first ?: 0
                        Log.e("TAG", "diastolic=" + data?.second)
                        Log.e("TAG", "systolic=" + data?.first)

                        // Diastolic goes first, so diastolic 80 and systolic 120 are sent as
                        // "80/120".
                        uploadPressure("$diastolic/$systolic")
                    }
                }
            }

            // The label counts down while the same button acts as the stop control.
            findViewById<Button>(R.id.testBtn).text = getString(R.string.exit_inspection, progress)
        }
    }


    /**
     * Guards the single pressure read within one test; startTest clears it.
     */
    var hasResult = false
    override fun setContentViewId(): Int {
        return R.layout.activity_manual_pressure
    }

    override fun initView() {
        updateTitle(getString(R.string.blood_test), Color.parseColor("#FF3471F4"))
        updateManualData()

        findViewById<Button>(R.id.testBtn).setOnClickListener {
            if (timer.running) {
                stopTest()
            } else {
                startTest()
            }
        }

        onRightIconClicked(R.drawable.ic_share) {
            if (timer.running) {
                Toast.makeText(this, getString(R.string.please_exit_detection), Toast.LENGTH_SHORT).show()
            } else {
                Screenshots().activityShot(this)
            }
        }

        findViewById<ImageView>(R.id.base_image_back).setOnClickListener {

            if (timer.running) {
                Toast.makeText(this, getString(R.string.please_exit_detection), Toast.LENGTH_SHORT).show()
            } else {
                finish()
            }


        }

        // Clears the indicator at once, so pulling to refresh reloads nothing.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false

        }
    }

    private fun startTest() {
        // Each test reads the pressure once more, at 25 seconds left.
        hasResult = false
        timer.start()
        timer.running = true
        findViewById<HeartRateView>(R.id.heartRate).visibility = View.VISIBLE
        // Hides the old reading while the live heart rate view shows; stopTest or updateManualData
        // makes it visible again.
        findViewById<TextView>(R.id.diastolicValue).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.heartUnit1).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.systolicValue).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.heartUnit2).visibility = View.INVISIBLE
        HealthDataHelper.startHeartTest()

    }

    /**
     * Cancels the countdown and ends the helper's heart test, then restores the idle layout and
     * the start label.
     */
    private fun stopTest() {
        Toast.makeText(this, getString(R.string.test_out), Toast.LENGTH_SHORT).show()
        timer.cancel()
        HealthDataHelper.endHeartTest()
        timer.running = false

        findViewById<HeartRateView>(R.id.heartRate).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.diastolicValue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.heartUnit1).visibility = View.VISIBLE
        findViewById<TextView>(R.id.systolicValue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.heartUnit2).visibility = View.VISIBLE
        HealthDataHelper.endHeartTest()
        findViewById<Button>(R.id.testBtn).text = getString(R.string.starting_test)



        // hasUploaded becomes true only after an upload's callback runs, so stopping before any
        // upload has finished skips the reload.
        if (hasUploaded) {
            updateManualData()
        }
    }

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    private var hasUploaded = false
    /**
     * Shows a loading indicator and requests the stored manual record of type "1". The result,
     * including stopLoading, is applied on the main thread.
     */
    fun updateManualData() {
        startLoading()
        HealthDataHelper.getManual("1") { data ->
            runOnUiThread {
                stopLoading()
                // A missing record shows "0" in both value fields.
                findViewById<TextView>(R.id.diastolicValue).text = data?.diastolic ?: 0.toString()
                findViewById<TextView>(R.id.systolicValue).text = data?.systolic ?: 0.toString()
                // The threshold is split at "/", so "140/90" shows 140 as the systolic limit and
                // 90 as the diastolic limit. A missing threshold shows 0 for both.
                val list = data?.threshold?.split("/")
                if (list != null) {
                    findViewById<TextView>(R.id.pressure_systolic).text = list[0]
                    findViewById<TextView>(R.id.pressure_diastolic).text = list[1]

                } else {
                    findViewById<TextView>(R.id.pressure_systolic).text = 0.toString()
                    findViewById<TextView>(R.id.pressure_diastolic).text = 0.toString()
                }
                // A missing update time shows "--" after the label.
                findViewById<TextView>(R.id.pressure_lastTestTime).text = getString(R.string.last_test) + (data?.updateTime ?: "--")
                findViewById<TextView>(R.id.diastolicValue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.heartUnit1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.systolicValue).visibility = View.VISIBLE
                findViewById<TextView>(R.id.heartUnit2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.pressure_lastTestTime).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stamps the upload with the current local time as "yyyy-MM-dd HH:mm:ss" and sends it under
     * type "1". The callback only marks that an upload finished, which stopTest checks before
     * reloading.
     */
    fun uploadPressure(content: String) {
        val time = simpleDateFormat.format(Date(System.currentTimeMillis()))

        HealthDataHelper.uploadManual("1", content, time) {
            hasUploaded = true
        }

    }

    /**
     * Returning true consumes the event, so back and every other key do nothing during a test.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (timer.running) {
            Toast.makeText(this, getString(R.string.please_exit_detection), Toast.LENGTH_SHORT).show()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops the countdown and ends the helper's heart test when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        HealthDataHelper.endHeartTest()
    }
}
