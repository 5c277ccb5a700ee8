/*
 * Hosts the login navigation graph in a fragment container and lets its fragments change the title
 * bar colours, back-key handling and overseas flag through the LoginCallback members. On start it
 * clears the stored login token and listens on the event bus until it is destroyed; an event with
 * code 1005 closes the screen. A token that arrives in a new intent starts a third-party login. A
 * bound account goes to the main screen; otherwise the user id is handed to the bind action of the
 * graph.
 */
package com.pelreren.litefamily.login

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import com.pelreren.litefamily.ui.activity.MainActivity
import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.pelreren.util.RequestUtil
import com.htstar.cnked.R
import com.zenbeno.core.bean.EventInfo
import com.zenbeno.core.util.LogUtil
import com.zenbeno.core.util.SharedPreferencesUtils
import io.rong.eventbus.EventBus

class LoginActivity : NewBaseActivity(), LoginCallback {
    override fun setContentViewId(): Int = R.layout.activity_login

    /**
     * This starts as false and is exposed through LoginCallback so that fragments can change it.
     */
    override var isOversea: Boolean = false
    /**
     * onBackPressed checks this flag; when it is false the system back key does nothing, but the
     * toolbar arrow still navigates.
     */
    override var canBack: Boolean = true

    override fun changeColor(color: Int, textColor: Int) {
        super.updateColor(color, textColor)
    }

    override fun changeTitleColor(color: Int) {
        findViewById<TextView>(com.lorvatix.cnfamily.R.id.base_tv_title).setTextColor(resources.getColor(color))
    }

    override fun initView() {
        // Empties any saved token so that the login flow starts without one.
        SharedPreferencesUtils.setUserLoginToken("")
        EventBus.getDefault().register(this)

        findViewById<ImageView>(com.lorvatix.cnfamily.R.id.base_image_back).setImageResource(R.drawable.ic_before)
        findViewById<ImageView>(com.lorvatix.cnfamily.R.id.base_image_back).setOnClickListener {
            val navController = Navigation.findNavController(this, R.id.fragment)
            // The arrow first pops the fragment back stack; only when nothing is left to pop does
            // it close the activity.
            if (!navController.navigateUp()) {
                finish()
            }
        }

    }

    override fun updateTitle(title: String) {
        super.updateTitle(title, R.color.white)
        changeColor(R.color.white, com.zenbeno.core.R.color.black)
    }

    fun onEventMainThread(event: EventInfo) {
        stopLoading()
        // 1005: close the login screen
        if (event.eventCode == 1005) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val uid = intent.getStringExtra("token")
            // A missing or empty token returns early, so no loading indicator is shown.
            if (uid.isNullOrEmpty()) {
                return
            }
            startLoading()
            RequestUtil.getSingleRequest().thirdLogin(uid, "2") { isBinding, _ ->
                stopLoading()
                if (isBinding) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    LogUtil.e("微信userId=$uid")
                    val bundle = Bundle()
                    bundle.putString("userId", uid)
                    // Repeats the same type value that was passed to thirdLogin, so the bind step
                    // uses the same login type.
                    bundle.putString("openType", "2")
                    Navigation.findNavController(this, R.id.fragment)
                        .navigate(R.id.action_bind, bundle)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the first fragment held by the navigation host's child fragment
        // manager.
        supportFragmentManager.findFragmentById(R.id.fragment)?.childFragmentManager?.fragments?.get(
            0
        )?.onActivityResult(requestCode, resultCode, data)

    }

    override fun onBackPressed() {
        if (canBack) {
            super.onBackPressed()
        }
    }

}
