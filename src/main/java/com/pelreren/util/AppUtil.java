package com.pelreren.util;

import android.content.Context;

import com.pelreren.litefamily.app.LiteFamilyApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Static access to the application instance and its IWXAPI for callers without a Context.
 */
public class AppUtil {
    public static Context context(){
        LiteFamilyApplication context_ = LiteFamilyApplication.Companion.getInstance();
        return context_;
    }

    public static IWXAPI wxApi(){
        Context context_ = LiteFamilyApplication.Companion.getInstance();
        return ((LiteFamilyApplication)context_).getApi();
    }
}
