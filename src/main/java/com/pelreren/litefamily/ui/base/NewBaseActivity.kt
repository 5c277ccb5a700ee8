/*
 * Base activity that inflates activity_base, puts the subclass layout from setContentViewId into
 * ll_base_content, and only then calls initView, so subclasses can find views from both layouts.
 * It implements BaseCallback, so callers can set the title and right button, show or hide the
 * header and back button, and show or hide the spinning loading image. Color changes go through
 * updateColor, which sets the status bar and title bar colors and chooses the status bar icon
 * style.
 */
package com.pelreren.litefamily.ui.base

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity

import com.lorvatix.cnfamily.R
import com.facebook.appevents.AppEventsLogger
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseCallback
import com.zenbeno.core.util.ActivityFinishManager
import com.zenbeno.core.util.ToastUtil
import com.zenbeno.core.util.Utils

import java.lang.ref.WeakReference

/**
 * Description：主界面基类
 */
abstract class NewBaseActivity : AppCompatActivity(), BaseCallback {

    abstract fun setContentViewId(): Int

    abstract fun initView()

    lateinit var fbLogger: WeakReference<AppEventsLogger>
    /**
     * Values 0 to 12 multiplied by 30 degrees give one full turn per second in 30 degree jumps;
     * repeatCount -1 repeats until stopLoading pauses it or onDestroy cancels it.
     */
    private val animator = ValueAnimator.ofInt(0, 12).apply {
        duration = 1000
        repeatCount = -1//动画的重复次数
        interpolator = LinearInterpolator()//设置动画效果，这里设成匀速
        addUpdateListener {
            findViewById<ImageView>(R.id.pb_loading).rotation =
                (it.animatedValue as Int * 30f)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.htstar.cnked.R.layout.activity_base)

        // 创建 Facebook 事件记录器
        fbLogger = WeakReference(AppEventsLogger.newLogger(this))

        ActivityFinishManager.getAppManager().addActivity(this)

        //将布局添加到base布局中相应的位置
        layoutInflater.inflate(setContentViewId(), null).also {
            findViewById<FrameLayout>(R.id.ll_base_content).addView(it)
        }

        // Only a toast is shown; creation goes on without a connection.
        if (!Utils.isNetworkConnected(this, false)) {
            ToastUtil.show(this, getString(com.zenbeno.core.R.string.net_error))
        }

        findViewById<ImageView>(R.id.base_image_back).setOnClickListener {
            finish()
        }

        // Clears all system UI flags at start; updateColor can set the light flag later.
        setLightStatueBar(false)

        initView()
    }

    private fun isLight(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Weighted brightness on a 0 to 255 scale. White gives 255 and counts as light, pure red
        // gives 76 and counts as dark, and yellow gives 225 and counts as light.
        val average = (0.299 * red + 0.587 * green + 0.114 * blue).toInt()
        return average > 192
    }

    fun setTitle(title: String) {
        updateTitle(title, com.htstar.cnked.R.color.color_3259c9)
    }

    fun updateTitle(title: String, @ColorRes bkColor: Int) {
        findViewById<TextView>(R.id.base_tv_title).text = title
        updateColor(bkColor, com.htstar.cnked.R.color.white)
    }

    fun updateColor(@ColorRes bkColor: Int, @ColorRes textColor: Int = com.zenbeno.core.R.color.black) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(bkColor)
        findViewById<View>(R.id.bar).setBackgroundResource(bkColor)
        val lightBk = isLight(resources.getColor(bkColor))
        // The title text color changes only for a light background on API 23 and up, while the
        // back icon tint below is applied in every case.
        if (lightBk && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            findViewById<TextView>(R.id.base_tv_title)
                .setTextColor(resources.getColor(textColor))
        }
        // This replaces all system UI flags, so the final light-status-bar state depends only on
        // whether textColor is the black resource, not on the brightness check above; updateTitle
        // passes white, which clears it.
        setLightStatueBar(textColor == com.zenbeno.core.R.color.black)
        findViewById<ImageView>(R.id.base_image_back).imageTintList =
            ColorStateList.valueOf(resources.getColor(textColor))
    }

    private fun setLightStatueBar(lightStatusBar: Boolean) {
        var decor = window.decorView
        decor.systemUiVisibility =
            if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                0
            }
    }

    fun updateRightBtn(name: String, listener: () -> Unit) {
        findViewById<TextView>(R.id.base_title_right).text = name
        findViewById<TextView>(R.id.base_title_right).setOnClickListener {
            listener()
        }
        updateRightBtnVisibility(View.VISIBLE)
    }

    private fun updateRightBtnVisibility(visibility: Int) {
        findViewById<TextView>(R.id.base_title_right).visibility =
            visibility
    }

    /**
     * The !! throws if base_title_right is not found in the current layout.
     */
    fun getRigthText() = findViewById<TextView>(R.id.base_title_right)!!

    override fun startLoading() {
        findViewById<ImageView>(R.id.pb_loading).visibility = View.VISIBLE
        // start plays the rotation again from value 0, while stopLoading pauses it at its current
        // angle.
        animator.start()
    }

    override fun stopLoading() {
        findViewById<ImageView>(R.id.pb_loading).visibility = View.GONE
        animator.pause()
    }

    override fun onStop() {
        super.onStop()
        // Hides the loading image and pauses the animator whenever the activity stops.
        stopLoading()
    }

    override fun onRightClicked(title: String, callback: () -> Unit) {
        updateRightBtn(title, callback)
    }

    override fun hideRightBtn() {
        updateRightBtnVisibility(View.GONE)
    }

    override fun hideHead(hide: Boolean) {
        findViewById<View>(R.id.titleView).visibility = if (hide) View.GONE else View.VISIBLE
    }

    override fun leftBtnVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.base_image_back).visibility = visibility
    }

    override fun updateTitle(title: String) {
        setTitle(title)
    }

    override fun doFinish() {
        this.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        fbLogger.clear()
        // Cancels only an animator that has been started, which ends the endless repeat.
        if (animator.isStarted || animator.isRunning)
            animator.cancel()
    }
}
