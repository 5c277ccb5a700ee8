package com.zenbeno.core.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbeno.core.R;

/**
 * One popup at a time at the bottom of the activity: a picker view or a list of choices.
 */
public class PopupWindowUtils {

    private final Activity activity;
    private PopupWindow popupWindow;

    public PopupWindowUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the birthday picker view; the same view is shown again on every call.
     */
    public void showTimerBirthday(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        show(view);
    }

    public void initPopupWindowSex(String man, View.OnClickListener manListener, String woman, View.OnClickListener womanListener) {
        initPopupWindow(man, manListener, woman, womanListener, null, null);
    }

    /**
     * Choices in this order; a null text leaves its row out.
     */
    public void initPopupWindow(String first, View.OnClickListener firstListener, String second, View.OnClickListener secondListener,
                                String third, View.OnClickListener thirdListener) {
        View view = View.inflate(activity, R.layout.popup_select_items, null);
        setItem(view.findViewById(R.id.popup_item_first), first, firstListener);
        setItem(view.findViewById(R.id.popup_item_second), second, secondListener);
        setItem(view.findViewById(R.id.popup_item_third), third, thirdListener);
        show(view);
    }

    private void setItem(TextView item, String text, View.OnClickListener listener) {
        item.setVisibility(text == null ? View.GONE : View.VISIBLE);
        item.setText(text);
        item.setOnClickListener(listener);
    }

    private void show(View view) {
        dismiss();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable takes the back key; the background lets a touch outside close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }
}
