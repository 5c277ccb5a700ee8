/*
 * Lets the user pick the language of a connected bracelet. initView loads the device state in a
 * Main-scope coroutine, then marks the current language and wires the row clicks. Each click
 * writes the new code into that state and sends it back. On success the screen closes; on failure
 * an error toast is shown.
 */
package com.pelreren.litefamily.ui.setting

import android.view.View
import android.widget.ImageView
import com.lorvatix.cnfamily.R
import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.zenbeno.core.bracelet.BraceletHelper
import com.zenbeno.core.util.ToastUtil
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * These are the language codes stored in DeviceState.language. They are not contiguous, so the
 * rows are mapped to them one by one below.
 */
private const val LANG_ENGLISH = 0

private const val LANG_CHINESE = 1

private const val LANG_TRADITIONAl = 12

private const val LANG_FRENCH = 4

private const val LANG_SPANISH = 5

class LangSelectedActivity : NewBaseActivity() {
    /**
     * This is assigned only after a non-null read, and initStatus and initListener run only after
     * that, so no click handler reads it uninitialized.
     */
    private lateinit var deviceState: DeviceState

    override fun initView() {
        setTitle(resources.getStringArray(com.htstar.cnked.R.array.setting_items)[5])

        CoroutineScope(Dispatchers.Main).launch {
            startLoading()

            val deviceStateTemp = BraceletHelper.getUpHandSwitch()
            // A null read leaves the loading indicator up and attaches no row listeners.
            if (deviceStateTemp != null) {
                stopLoading()
                deviceState = deviceStateTemp

                initStatus()
                initListener()
            }
        }
    }

    private fun initStatus() {
        // At most one check icon is made visible, and a code outside these five shows none.
        when (deviceState.language) {
            LANG_ENGLISH -> {
                findViewById<ImageView>(R.id.lang3Check).visibility = View.VISIBLE
            }
            LANG_CHINESE -> {
                findViewById<ImageView>(R.id.lang1Check).visibility = View.VISIBLE
            }
            LANG_TRADITIONAl -> {
                findViewById<ImageView>(R.id.lang2Check).visibility = View.VISIBLE
            }
            LANG_FRENCH -> {
                findViewById<ImageView>(R.id.lang4Check).visibility = View.VISIBLE
            }
            LANG_SPANISH -> {
                findViewById<ImageView>(R.id.lang5Check).visibility = View.VISIBLE
            }
        }
    }

    private fun initListener() {

        // The row order differs from the code order: view_1 is Chinese and view_3 is English.
        findViewById<View>(R.id.view_1).setOnClickListener {
            updateLang(LANG_CHINESE)
        }

        findViewById<View>(R.id.view_2).setOnClickListener {
            updateLang(LANG_TRADITIONAl)
        }

        findViewById<View>(R.id.view_3).setOnClickListener {
            updateLang(LANG_ENGLISH)
        }

        findViewById<View>(R.id.view_4).setOnClickListener {
            updateLang(LANG_FRENCH)
        }

        findViewById<View>(R.id.view_5).setOnClickListener {
            updateLang(LANG_SPANISH)
        }
    }

    private fun updateLang(lang: Int) {

        CoroutineScope(Dispatchers.Main).launch {
            // The shared state is changed before the send, so after a failed update it still holds
            // the chosen language.
            deviceState.language = lang

            startLoading()
            val updateSuccess = BraceletHelper.updateDeviceState(deviceState)
            stopLoading()

            if (updateSuccess) {
                ToastUtil.show(this@LangSelectedActivity, getString(com.zenbeno.core.R.string.update_succeed))
                this@LangSelectedActivity.finish()
            } else {
                ToastUtil.show(this@LangSelectedActivity, getString(com.zenbeno.core.R.string.update_error))
            }
        }
    }

    override fun setContentViewId(): Int {
        return com.htstar.cnked.R.layout.activity_lang_selected
    }
}
