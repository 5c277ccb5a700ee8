/*
 * Keeps the user's unit choice in a private preferences file. `init` must run before any other
 * call, because every method reads the `lateinit` `sp`.
 */
package com.zenbeno.bracelet.util

import android.content.Context
import android.content.SharedPreferences

object HealthSP {

    private const val FILE_NAME = "litefamily_health"
    private const val KEY_USER_UNIT = "key_user_unit"

    private lateinit var sp : SharedPreferences

    fun init (context: Context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Returns 0 when no unit has been stored yet.
     */
    fun getUserUnit (): Int {
        return sp.getInt(KEY_USER_UNIT, 0)
    }

    fun setUserUnit (unit: Int) {
        sp.edit().putInt(KEY_USER_UNIT, unit).apply()
    }

    fun remove(key: String?) {
        val edit = sp.edit()
        edit.remove(key)
        edit.apply()
    }


    fun clear() {
        val edit = sp.edit()
        edit.clear()
        edit.apply()
    }

}
