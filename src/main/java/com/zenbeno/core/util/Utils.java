package com.zenbeno.core.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.text.InputFilter;
import android.widget.EditText;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Account state read from the stored login, and small checks shared by the screens.
 */
public class Utils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // Mainland mobile numbers: 11 digits starting with 1.
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * The family device code saved at login ("" before any login).
     */
    public static String getUniqueCode() {
        String code = SharedPreferencesUtils.INSTANCE.getUniqueCode();
        return code == null ? "" : code;
    }

    /**
     * Bound when the did stored by RequestUtil.requestIsBinding is 0 or more; -1 when unknown.
     */
    public static boolean isBindKed() {
        return SharedPreferencesUtils.INSTANCE.getDid() >= 0;
    }

    public static String getPhotoUrl() {
        String url = SharedPreferencesUtils.INSTANCE.getPhotoUrl();
        return url == null ? "" : url;
    }

    /**
     * The address of the bound bracelet, "" when none is bound.
     */
    public static String getDeviceMac() {
        return AppSP.INSTANCE.getDeviceMac();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * With isWifiConnect only a Wi-Fi network counts.
     */
    public static boolean isNetworkConnected(Context context, boolean isWifiConnect) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return false;
        if (isWifiConnect) return info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
        return info.isAvailable();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCurProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) return process.processName;
            }
        }
        return null;
    }

    public static void editInputLimit(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * The phone language for the accept-language header, as a language tag such as "zh-CN".
     */
    public static String getLanguage2Url() {
        return Locale.getDefault().toLanguageTag();
    }
}
