/*
 * Shows a bracelet health dashboard: when HealthDataHelper.navigateToBind reports a bound device,
 * it requests a health snapshot whose step, blood, sleep, heart, oxygen, sport and temperature
 * sections fill the tiles, showing "--" for zero or absent values. While Bluetooth is connected,
 * the live step count is read from the device in a coroutine instead of taken from the snapshot.
 * Both paths meet in updateStep, which animates the ring from the shared currentStep and
 * targetStepCount fields. Tiles open detail screens, and pull-to-refresh only re-reads live steps.
 */
package com.zenbeno.bracelet

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.zenbeno.bracelet.helper.HealthDataHelper
import com.zenbeno.bracelet.util.HealthSP
import com.zenbeno.bracelet.util.HealthUnit
import kotlinx.android.synthetic.main.activity_health_page.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Event names passed to HealthDataHelper.loggerEvent on tile taps; the oxygen and temperature
 * tiles log nothing.
 */
const val EVENT_NAME_CLICK_STEP = "EVENT_NAME_CLICK_STEP"
const val EVENT_NAME_CLICK_SLEEP = "EVENT_NAME_CLICK_SLEEP"
const val EVENT_NAME_CLICK_HEART = "EVENT_NAME_CLICK_HEART"
const val EVENT_NAME_CLICK_BLOOD = "EVENT_NAME_CLICK_BLOOD"
const val EVENT_NAME_CLICK_SPORT = "EVENT_NAME_CLICK_SPORT"

class HealthPageActivity : BleBaseActivity() {

    /**
     * Set only by refreshCurrentStep, while targetStepCount comes from the snapshot; both start at
     * 0, so whichever of the two arrives second triggers the ring animation.
     */
    private var currentStep: Float = 0f
    private var targetStepCount = 0f
    /**
     * 0 selects "km" labels; any other value selects "mi".
     */
    private var unit: Int = 0
    private var refreshJob: Job? = null
    override fun setContentViewId() = R.layout.activity_health_page

    @SuppressLint("StringFormatInvalid")
    override fun initView() {
        unit = HealthSP.getUserUnit()
        // Data is loaded only when the bind check returns true; listeners and the distance label
        // are set either way.
        val result = HealthDataHelper.navigateToBind(this, viewRing)
        if (result) {
            updateData()
        }
        initListener()
        distanceDesc.text = getString(
            R.string.distance_unit,
            if (unit == 0) "km" else "mi"
        )
    }

    @SuppressLint("SetTextI18n", "StringFormatInvalid")
    private fun updateData() {
        startLoading()
        HealthDataHelper.getHealthV2 {
            runOnUiThread {
                stopLoading()
                it?.let {
                    it.stepInfo?.let {
                        totalStep.text = "/" + it.targetStep
                        targetStepCount = it.targetStep.toFloat()
                        // With Bluetooth connected the snapshot step is skipped so it cannot
                        // overwrite the live count written by the ring animation.
                        if (!HealthDataHelper.isConnectBle()) {
                            stepValue.text = "${it.step}"
                        }
                        calValue.text = "${it.stepCalorie}"
                        distanceValue.text = HealthUnit.miToKm(it.stepDistance, unit)
                        distanceDesc.text = getString(
                            R.string.distance_unit,
                            if (unit == 0) "km" else "mi"
                        )
                        // Overwritten below when heartInfo is present.
                        avgHeart.text = "${it.heartAvg}"
                        sportDisDesc.text = distanceDesc.text
                        updateStep()
                    }
                    it.bloodInfo?.let {
                        minPressure.text =
                            if (it.diastolic != 0) it.diastolic.toString() else "--"
                        maxPressure.text =
                            if (it.systolic != 0) it.systolic.toString() else "--"
                    }
                    it.sleepInfo?.let {
                        sleepTime.text =
                            if (it.timeLength == 0) "--" else
                                minute2HHMMFormat(it.timeLength)
                    }
                    it.heartInfo?.let {
                        avgHeart.text =
                            if (it.heart == 0.0F) "--" else it.heart.toString()
                    }
                    it.spoInfo?.let {
                        oxygenVisible.visibility = View.VISIBLE
                        oxygenValue.text =
                            if (it.spo == 0) "--" else "${it.spo}"
                    }
                    it.sportInfo?.let {
                        val distance = it.distance
                        if (distance.isNullOrEmpty()) {
                            sportDis.text ="--"
                        } else {
                            // The string is divided by 1000 and shown with two decimals, e.g.
                            // "2500" becomes "2.50".
                            sportDis.text =
                                String.format("%.2f", distance.toFloat().div(1000))
                        }
                    }
                    it.temperatureInfo?.let {
                        tempVisible.visibility = View.VISIBLE
                        tempValue.text = it.temperature ?: "--"
                    }
                }

            }
        }
        //蓝牙已经连接，则获取实时步数
        if (HealthDataHelper.isConnectBle()) {
            // Runs right after the snapshot request, not inside its callback, so both loads
            // overlap; updateStep waits out whichever finishes first by returning early.
            refreshCurrentStep()
        }
    }

    override fun onResume() {
        super.onResume()
        updateTitle(getString(R.string.health_title), 0xff533481.toInt())
    }


    @SuppressLint("SetTextI18n")
    private fun updateStep(
        currentValue: Float = currentStep,
        totalValue: Float = targetStepCount
    ) {
        // Example: 3000 live steps with no target yet does nothing; the later call with target
        // 8000 animates.
        if (currentValue == 0f || totalValue == 0f) return
        viewRing.currentValue = 0f
        // Only negative totals reach the 5000 fallback, since zero returned above.
        viewRing.total = if (totalValue <= 0) 5000f else totalValue
        totalStep.text = "/${totalValue.toInt()}"
        // Animates the ring's currentValue from 0 to the target over 2000 ms, writing each
        // truncated frame to stepValue, e.g. 1234.7 shows as 1234.
        val valueAnimator = ObjectAnimator.ofFloat(viewRing, "currentValue", currentValue)
        valueAnimator.duration = 2000
        valueAnimator.addUpdateListener {
            stepValue.text = "${(it.animatedValue as Float).toInt()}"
        }
        valueAnimator.start()
    }

    private fun initListener() {
        viewRing.setOnClickListener {
            HealthDataHelper.loggerEvent(this, EVENT_NAME_CLICK_STEP)
            startActivity(Intent(this, StepDetailActivity::class.java))
        }
        viewHeart.setOnClickListener {
            HealthDataHelper.loggerEvent(this, EVENT_NAME_CLICK_HEART)
            startActivity(Intent(this, HeartDetailActivity::class.java))
        }
        viewSleep.setOnClickListener {
            HealthDataHelper.loggerEvent(this, EVENT_NAME_CLICK_SLEEP)
            startActivity(Intent(this, SleepDetailActivity::class.java))
        }
        viewSport.setOnClickListener {
            HealthDataHelper.loggerEvent(this, EVENT_NAME_CLICK_SPORT)
            startActivity(Intent(this, SportDetailActivity::class.java))
        }
        viewPressure.setOnClickListener {
            HealthDataHelper.loggerEvent(this, EVENT_NAME_CLICK_BLOOD)
            startActivity(Intent(this, PressureDetailActivity::class.java))
        }
        viewOxygen.setOnClickListener {
            startActivity(Intent(this, BloodOxygenDetailActivity::class.java))
        }
        viewTemp.setOnClickListener {
            startActivity(Intent(this, TemperatureDetailActivity::class.java))
        }
        // The spinner is stopped here when not connected or the bind check fails; otherwise
        // refreshCurrentStep stops it.
        refresh.setOnRefreshListener {
            if (HealthDataHelper.isConnectBle()) {
                val result = HealthDataHelper.navigateToBind(this, viewRing)
                if (result) {
                    refreshCurrentStep()
                } else {
                    refresh.isRefreshing = false
                }
            } else {
                refresh.isRefreshing = false
            }
        }
    }


    //获取手环实时步数
    private fun refreshCurrentStep() {
        // Without a connection there is nothing to read, so the spinner is cleared and no job
        // starts.
        if (!HealthDataHelper.navigateToConnect()) {
            refresh.isRefreshing = false
            return
        }
        // Runs on the main dispatcher so updateStep and the spinner can touch views; a null step
        // becomes 0, which makes updateStep skip. The job is kept for cancellation in onDestroy.
        refreshJob = CoroutineScope(Dispatchers.Main).launch {
            currentStep = (HealthDataHelper.getCurrentStep() ?: 0).toFloat()
            updateStep()
            refresh.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 only repeats the bind check; the data is not reloaded.
        if (requestCode == 2) {
            HealthDataHelper.navigateToBind(this, viewRing)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending live-step read so it cannot update views after the activity is
        // destroyed.
        refreshJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
    }
}
