/*
 * Sets up SharedPreferencesUtils, BaseHttpClient and AppSP from one Context, one after another in
 * that order.
 */
package com.zenbeno.core

import android.content.Context
import com.zenbeno.core.http.BaseHttpClient
import com.zenbeno.core.util.AppSP
import com.zenbeno.core.util.SharedPreferencesUtils

object CoreModel {
    fun init(context: Context) {
        SharedPreferencesUtils.init(context)
        BaseHttpClient.init(context)
        AppSP.init(context)
    }
}
