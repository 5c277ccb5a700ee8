package com.mibeto.download.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the state of finished downloads: each status is stored under its file path.
 */
public class DownloadSp {

    private final SharedPreferences sp;

    private DownloadSp(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("download_single", Context.MODE_PRIVATE);
    }

    public static DownloadSp getSingleDownloadSp(Context context) {
        return new DownloadSp(context);
    }

    public void saveDownloadState(int downloadStatus, String path) {
        sp.edit().putInt(path, downloadStatus).apply();
    }

    public void clearDownloadValue() {
        sp.edit().clear().apply();
    }
}
