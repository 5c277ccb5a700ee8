package com.zenbeno.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Holds one dialog at a time; com.pelreren.util.ShowDialogUtil adds the log-in-again dialog.
 */
public class ShowDialogUtil {
    protected AlertDialog mDialog;

    /**
     * A message with an OK and a cancel button. The buttons do not close the dialog by
     * themselves: the listeners call dismiss() when they want it closed. Every caller passes
     * type 1, the two-button form.
     */
    public AlertDialog showDialogCheckApp(Context context, String title, String message, int okTextRes, View.OnClickListener ok,
                                          int cancelTextRes, View.OnClickListener cancel, int type) {
        dismiss();
        mDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okTextRes, null)
                .setNegativeButton(cancelTextRes, null)
                .setCancelable(false)
                .create();
        mDialog.show();
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ok);
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancel);
        return mDialog;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
