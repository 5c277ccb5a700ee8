/*
 * Gives every screen a shared frame: onCreate sets a common layout, inflates the subclass layout
 * from setContentViewId into its content container, makes the back image finish the screen, shows
 * a toast when no network is available, and then calls initView. Public helpers set the title, the
 * status-bar colour, a right-side text or icon button and a loading spinner, which onStop hides.
 * Protected helpers turn minutes, seconds and clock strings into text, or into positions on a 0..1
 * scale shared by the charts.
 */
package com.zenbeno.bracelet

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.util.Calendar

abstract class BleBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_ble)
        // The child is inflated with a null parent, so layout attributes on its root view are
        // ignored and the container's defaults apply.
        val childView = layoutInflater.inflate(setContentViewId(), null)
        val container = findViewById<FrameLayout>(R.id.ll_base_content)
        container.addView(childView)
        findViewById<ImageView>(R.id.base_image_back).run {
            setOnClickListener {
                this@BleBaseActivity.finish()
            }
        }
        // Passing false accepts any available network, not only Wi-Fi.
        if (!isNetworkConnected(false)) {
            Toast.makeText(this, "当前网络不可用，请检查网络", Toast.LENGTH_SHORT).show()
        }
        // initView runs last, after the child layout is attached, so subclasses can find their own
        // views by id there.
        initView()
    }

    /**
     * Passing -1 as barColor leaves the status bar and the viewBar strip unchanged; any other
     * value colours both.
     */
    fun updateTitle(title: String, barColor: Int = 0xFF332065.toInt()) {
        findViewById<TextView>(R.id.base_tv_title).run {
            text = title
        }
        if (barColor != -1) {
            window.run {
                //取消状态栏透明
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                //添加Flag把状态栏设为可绘制模式
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = barColor
            }
            findViewById<View>(R.id.viewBar).setBackgroundColor(barColor)
        }
    }

    /**
     * Each call replaces the previous click listener and shows the button again; hideRightBtn
     * hides it.
     */
    private fun updateRightBtn(name: String, listener: () -> Unit) {
        findViewById<TextView>(R.id.base_title_right).run {
            text = name
        }
        findViewById<TextView>(R.id.base_title_right).setOnClickListener {
            listener()
        }
        findViewById<TextView>(R.id.base_title_right).visibility = View.VISIBLE
    }

    private fun updateRightBtnVisibility(visible: Int) {
        findViewById<TextView>(R.id.base_title_right).visibility = visible
    }

    fun getRigthText(): TextView {
        return findViewById<TextView>(R.id.base_title_right)
    }

    fun startLoading() {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
    }

    fun stopLoading() {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // Hiding the spinner whenever the screen stops means a load that never calls stopLoading
        // does not leave it showing on return.
        stopLoading()
    }

    abstract fun setContentViewId(): Int

    abstract fun initView()

    fun onRightClicked(title: String, callback: () -> Unit) {
        updateRightBtn(title, callback)
    }

    /**
     * The icon has no hide helper here, so once shown it stays visible.
     */
    fun onRightIconClicked(resId: Int, callback: () -> Unit) {
        findViewById<ImageView>(R.id.base_title_right_icon).setBackgroundResource(resId)
        findViewById<ImageView>(R.id.base_title_right_icon).setOnClickListener {
            callback()
        }
        findViewById<ImageView>(R.id.base_title_right_icon).visibility = View.VISIBLE
    }

    fun hideRightBtn() {
        updateRightBtnVisibility(View.GONE)
    }



    /**
     * The minutes are set on a cleared Calendar, so they overflow into hours: 90 becomes 01:30
     * before formatting, and 1440 or more wraps into the next day.
     */
    protected fun minute2HHMMFormat(minute: Int): String {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(Calendar.MINUTE, minute)
        return hhmmFormat.format(cal.time)
    }

    /**
     * Seconds overflow the same way: 3725 becomes 01:02:05 before formatting.
     */
    protected fun second2HHMMSSFormat(second: Int): String {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(Calendar.SECOND, second)
        return hhmmssFormat.format(cal.time)
    }

    /**
     * Appends seven ticks, one every four hours, without clearing the list first; each position is
     * hours / 24, e.g. 16:00 sits at 16 / 24 ≈ 0.667.
     */
    protected fun generateDayIndex(indexList: MutableList<Pair<Float, String>>) {
        indexList.add(Pair(0f, "00:00"))
        indexList.add(Pair(0.16666667f, "04:00"))
        indexList.add(Pair(0.33333334f, "08:00"))
        indexList.add(Pair(0.5f, "12:00"))
        indexList.add(Pair(0.6666667f, "16:00"))
        indexList.add(Pair(0.8333333f, "20:00"))
        indexList.add(Pair(1f, "24:00"))
    }

    protected fun hmsToIndex(timeStr: String?): Float {
        // Only null or empty strings return 0 without parsing.
        if (timeStr.isNullOrEmpty()) return 0f
        val calendar = Calendar.getInstance()
        calendar.time = hmsFormat.parse(timeStr)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val min = calendar.get(Calendar.MINUTE)
        // Gives the fraction of a day on the same 0..1 scale as generateDayIndex; 12:00 gives 720
        // / 24f = 30, then 30 / 60f = 0.5, and 12:10 gives 730 / 24f / 60f ≈ 0.507. Seconds are
        // ignored.
        return (hour * 60 + min) / 24f / 60f
    }

    /**
     * The month and year charts spread their points evenly over the same 0..1 scale by position:
     * with 31 points, index 15 gives 0.5, and a lone point sits at 0.
     */
    protected fun listIndexToPosition(index: Int, size: Int): Float =
        index.toFloat() / (size - 1).coerceAtLeast(1)

    /**
     * With isWifiConnect true, the active network must also be Wi-Fi; no active network gives
     * false.
     */
    private fun isNetworkConnected(isWifiConnect: Boolean): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.activeNetworkInfo?.run {
            return if (isWifiConnect) {
                isAvailable && (type == ConnectivityManager.TYPE_WIFI)
            } else {
                isAvailable
            }
        }
        return false
    }


}
