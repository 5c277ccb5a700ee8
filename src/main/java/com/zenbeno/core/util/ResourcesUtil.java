/*
 * Reads a string resource by its id from the context's resources.
 */
package com.zenbeno.core.util;

import android.content.Context;

public class ResourcesUtil {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
