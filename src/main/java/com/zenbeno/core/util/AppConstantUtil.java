package com.zenbeno.core.util;

import android.os.Environment;

/**
 * App-wide state shared between screens.
 */
public class AppConstantUtil {

    /**
     * Cache of SharedPreferencesUtils.getDid(); negative until read.
     */
    public static int ked_did = -1;

    /**
     * Page shown by HelpWebViewActivity: 0 manual, 1 about, 2 privacy/agreement, 3 terms.
     */
    public static int TYPE_HTML = 0;

    /**
     * Set when binding starts from the first-run guide, so the family share prompt follows.
     */
    public static boolean FIRSTBINDER = false;

    public static boolean ISBINDDEVICE = false;

    public static boolean RONGIM_OFFLINE = false;

    /**
     * Directory of the cropped profile photo, ending in "/".
     */
    public static String CACHE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/LiteFamily/";
}
