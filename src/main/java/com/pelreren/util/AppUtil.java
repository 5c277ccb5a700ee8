/*
 * Static shortcuts to the application singleton: its Context and the IWXAPI object it holds.
 */
package com.pelreren.util;

import android.content.Context;

import com.pelreren.litefamily.app.LiteFamilyApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class AppUtil {
    public static Context context(){
        return LiteFamilyApplication.Companion.getInstance();
    }

    public static IWXAPI wxApi(){
        return LiteFamilyApplication.Companion.getInstance().getApi();
    }
}
