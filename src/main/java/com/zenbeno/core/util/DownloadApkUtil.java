package com.zenbeno.core.util;

import android.app.Activity;
import android.os.Environment;

import com.google.gson.Gson;
import com.mibeto.download.DownloadHelper;
import com.zenbeno.core.R;
import com.zenbeno.core.bean.VersionObj;
import com.zenbeno.core.http.HttpParams;
import com.zenbeno.core.http.HttpRequest;

import java.io.File;

/**
 * Update check: asks the server (getVersion) for the latest version and, when it is newer than the
 * installed one, offers to download its APK through DownloadHelper (DownloadSingleService).
 */
public class DownloadApkUtil {

    private final ShowDialogUtil dialogUtil = new ShowDialogUtil();

    /**
     * A manual check (isAutoCheck false) also says when the app is up to date or the check failed.
     */
    public void checkAPPUpdate(Activity activity, boolean isAutoCheck) {
        HttpRequest.INSTANCE.post(HttpParams.getCheckVersion(), false, (code, result) -> {
            if (code != 0) {
                if (!isAutoCheck) ToastUtil.show(activity, result);
                return null;
            }
            VersionObj version = new Gson().fromJson(result, VersionObj.class);
            if (version == null || compareVersion(version.version, Utils.getVersionName(activity)) <= 0) {
                if (!isAutoCheck) ToastUtil.show(activity, R.string.latest_version);
                return null;
            }
            dialogUtil.showDialogCheckApp(activity, activity.getString(R.string.new_version, version.version), version.description,
                    R.string.update_now, v -> {
                        dialogUtil.dismiss();
                        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "litefamily_" + version.version + ".apk");
                        DownloadHelper.getInstance().addTask(version.urlApk, apk, null).submit(activity);
                        ToastUtil.show(activity, R.string.update_downloading);
                    }, R.string.cancel, v -> dialogUtil.dismiss(), 1);
            return null;
        });
    }

    /**
     * Compares dotted version names part by part as numbers, e.g. "1.0.10" is newer than "1.0.9".
     */
    private static int compareVersion(String version, String current) {
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = number(a, i) - number(b, i);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
