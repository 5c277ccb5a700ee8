/*
 * Hosts the long-sit settings navigation graph and holds the LongSit model that its fragments read
 * and replace through LongSitCallback. The back button pops the fragment stack, and closes the
 * activity once nothing is left to pop.
 */
package com.pelreren.litefamily.ui.setting

import android.annotation.SuppressLint
import android.widget.ImageView

import androidx.navigation.Navigation

import com.pelreren.litefamily.ui.base.NewBaseActivity
import com.htstar.cnked.R
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit

class LongSitActivity : NewBaseActivity(), LongSitCallback {
    private var sitData: LongSit? = null

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun initView() {
        findViewById<ImageView>(com.lorvatix.cnfamily.R.id.base_image_back).setOnClickListener {
            if (!Navigation.findNavController(this, R.id.fragment).popBackStack()) finish()
        }
    }

    override fun setContentViewId(): Int {
        return R.layout.activity_long_sit
    }

    /**
     * Backed by sitData, which stays null until a fragment assigns it.
     */
    override var longSit: LongSit?
        get() = sitData
        set(value) {
            sitData = value
        }

}
