package com.zenbeno.core.util;

import android.content.Context;
import android.location.Location;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.zenbeno.core.http.HttpParams;
import com.zenbeno.core.http.HttpRequest;

/**
 * Receives the fixes GPSService collects and uploads each one to the server (setGps), with the
 * phone's battery level, for the family device of the signed-in account.
 */
public class GpsAndStepUtil {

    private Context context;

    public void onCreate(Context context) {
        this.context = context;
    }

    /**
     * A null fix, or no signed-in account, uploads nothing.
     */
    public void updateLocation(Location location) {
        if (location == null || context == null) return;
        String deviceSn = Utils.getUniqueCode();
        if (TextUtils.isEmpty(deviceSn)) return;
        int battery = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        HttpRequest.INSTANCE.post(HttpParams.setGps(location, deviceSn, battery), false, (code, result) -> {
            LogUtil.e("setGps code=" + code + " result=" + result);
            return null;
        });
    }

    public void onDestroy() {
        context = null;
    }
}
