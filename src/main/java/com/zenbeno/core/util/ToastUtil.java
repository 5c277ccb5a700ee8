package com.zenbeno.core.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Without a context (a fragment already detached) or a text (MainActivity passes null when
     * the weather fails without a message) nothing is shown.
     */
    public static void show(Context context, String text) {
        if (context == null || text == null) return;
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int stringResId) {
        if (context == null) return;
        show(context, context.getString(stringResId));
    }
}
