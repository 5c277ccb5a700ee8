/*
 * Shows a fixed-width alert whose only button ends the session. The button clears stored
 * preferences, logs out of the RongIM client, asks ActivityFinishManager to finish all activities
 * and starts LoginActivity in a fresh task. The dialog is kept in the inherited mDialog field, so
 * a later call replaces it.
 */
package com.pelreren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelreren.litefamily.login.LoginActivity;
import com.htstar.cnked.R;
import com.zenbeno.core.util.ActivityFinishManager;
import com.zenbeno.core.util.SharedPreferencesUtils;

import io.rong.imlib.RongIMClient;

public class ShowDialogUtil extends com.zenbeno.core.util.ShowDialogUtil {

    public AlertDialog showDialog(Context context, String str) {
        // Called while mDialog still refers to any earlier dialog, before the new one is built.
        dismiss();
        int width;
        int height;
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(true);
        // Set after setCanceledOnTouchOutside, so the back key cannot close the dialog and the
        // confirm button is the way out.
        mDialog.setCancelable(false);
        final Window window = mDialog.getWindow();
        mDialog.show();
        // AlertDialog windows without text fields carry this flag; clearing it lets the window
        // work with the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //设置窗口的大小
        if (context instanceof Activity) {
            width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            height = ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getHeight();
        } else {
            // Without an Activity there is no display to query, so a 720x1280 portrait screen is
            // assumed, which gives a width of 576.
            width = 720;
            height = 1280;
        }
        // Portrait uses 80% of the screen width and landscape uses 60% of the height: 1080x1920
        // gives 864, and 1920x1080 gives 648.
        if (width < height) {
            width = width * 8 / 10;
        } else {
            width = height * 6 / 10;
        }
        WindowManager.LayoutParams layoutParams = mDialog.getWindow()
                .getAttributes();
        layoutParams.width = width;
        window.setAttributes(layoutParams);
        // The content and width are applied after show(), and the custom layout replaces the
        // AlertDialog's default content.
        window.setContentView(R.layout.showdialog);
        TextView textView = window.findViewById(R.id.dialog_message);
        textView.setText(str);
        Button button = window.findViewById(R.id.btn_dialog_confire);
        button.setOnClickListener(v -> {
            mDialog.dismiss();
            Intent intent = new Intent(context, LoginActivity.class);
            SharedPreferencesUtils.INSTANCE.clear();
            RongIMClient.getInstance().logout();
            // NEW_TASK lets a non-Activity context start the screen. CLEAR_TASK drops the old back
            // stack, so Back cannot return to signed-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityFinishManager.getAppManager().finishAllActivity();
            context.startActivity(intent);
            hiddenKeyboard(context, v);
        });

        return mDialog;
    }

    public void hiddenKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
