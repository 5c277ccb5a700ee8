package com.zenbeno.core.util

import android.content.Context
import android.content.SharedPreferences

/**
 * App flags and the bound bracelet address; init (from CoreModel.init) must run first.
 */
object AppSP {
    private lateinit var sp: SharedPreferences
    private const val FILE_NAME = "litefamily_app"
    private const val KEY_DEVICE_MAC = "key_device_mac"
    private const val KEY_GUIDE = "key_guide"
    private const val KEY_PRIVACY_POLICY = "key_privacy_policy"

    fun init(context: Context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun getDeviceMac(): String {
        return sp.getString(KEY_DEVICE_MAC, "") ?: ""
    }

    fun setDeviceMac(mac: String?) {
        sp.edit().putString(KEY_DEVICE_MAC, mac).apply()
    }

    /**
     * True until the home screen guide has been gone through once.
     */
    var isGuide: Boolean
        get() = sp.getBoolean(KEY_GUIDE, true)
        set(value) = sp.edit().putBoolean(KEY_GUIDE, value).apply()

    /**
     * True until the privacy policy has been accepted.
     */
    var isPrivacypolicy: Boolean
        get() = sp.getBoolean(KEY_PRIVACY_POLICY, true)
        set(value) = sp.edit().putBoolean(KEY_PRIVACY_POLICY, value).apply()
}
