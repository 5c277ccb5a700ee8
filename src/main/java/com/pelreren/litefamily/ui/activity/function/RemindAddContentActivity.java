/*
 * Builds a new reminder from a text of at most 40 characters, a type picked from three icons, and
 * a date and time from a wheel picker. It sends the reminder to the server and, once the server
 * returns its id, hands the bean back to the caller. The result intent carries it under the key
 * remindBean with result code 3, and RemindActivity reads it in onActivityResult.
 */
package com.pelreren.litefamily.ui.activity.function;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htstar.cnked.R;
import com.zenbeno.core.base.BaseActivity;
import com.zenbeno.core.bean.RemindBean;
import com.zenbeno.core.http.HttpParams;
import com.zenbeno.core.http.HttpRequest;
import com.zenbeno.core.util.DateUtil;
import com.zenbeno.core.util.ToastUtil;
import com.zenbeno.core.util.Utils;
import com.zenbeno.core.view.wheelview_timer.ScreenInfo;
import com.zenbeno.core.view.wheelview_timer.WheelMain;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加提醒
 *
 */
public class RemindAddContentActivity extends BaseActivity implements
        View.OnClickListener {

    private WheelMain wheelMainDate;
    private EditText edit;
    private ImageView imageType1, imageType2, imageType3;
    /**
     * Stays 0 until an icon is tapped; the icons give 3, 2 and 1 in the order type1, type2, type3.
     */
    private int type;// 类型
    private RelativeLayout rl_remind_content_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_content);
    }

    @Override
    public void initView() {
        super.initView();
        super.showBaseTitle(getString(com.zenbeno.core.R.string.build_remind));
        super.showTitleRightImage();
        edit = findViewById(R.id.remind_conent_edit);
        imageType1 = findViewById(R.id.remind_image_content_type1);
        imageType2 = findViewById(R.id.remind_image_content_type2);
        imageType3 = findViewById(R.id.remind_image_content_type3);
        rl_remind_content_time = findViewById(R.id.rl_remind_content_time);

        imageType1.setOnClickListener(this);
        imageType2.setOnClickListener(this);
        imageType3.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        Utils.editInputLimit(edit, 40);
        showTimer();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title bar's right image acts as the save button.
            case R.id.base_title_image_right:
                // The text is trimmed, so text made only of spaces counts as empty and blocks
                // saving.
                String textStr = edit.getText().toString().trim();
                if (TextUtils.isEmpty(textStr)) {
                    ToastUtil.show(mContext,
                            getString(com.zenbeno.core.R.string.setting_remind_content));
                    return;
                }
                RemindBean remindBean = new RemindBean();
                remindBean.title = textStr;
                String remindTime = wheelMainDate.getTime();
                remindBean.remindTime = remindTime;
                // The local time string is kept in the bean, and a UTC form is sent with it; the
                // calling screen keys the reminder on the local date part.
                remindBean.remindTimeUTC = DateUtil.INSTANCE.DataTimerToUTC(remindTime);

                remindBean.type = type;
                startLoading();
                HttpRequest.INSTANCE.post(HttpParams.setRemind(remindBean, Utils.getUniqueCode()),
                        false,
                        (code, jsonData) -> {
                            stopLoading();
                            switch (code) {
                                case 0:
                                    // 获取提醒id
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(jsonData);
                                        // The server's id is read as a JSON string and parsed to
                                        // int. The bean only leaves this screen after that
                                        // succeeds; a JSONException is just printed, and the
                                        // screen stays open with loading stopped.
                                        String id = (String) jsonObject.get("id");
                                        remindBean.id = Integer.parseInt(id);
                                        Intent intent = new Intent();
                                        intent.putExtra("remindBean", remindBean);
                                        setResult(3, intent);
                                        finish();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                default:
                                    ToastUtil.show(mContext, jsonData);
                                    break;
                            }
                            return null;
                        });
                break;
            case R.id.remind_image_content_type1:
                // Each icon click sets its own selected drawable and resets the other two, so only
                // one icon shows as chosen.
                imageType3
                        .setImageResource(com.zenbeno.core.R.drawable.unremind_chiyao);
                imageType2
                        .setImageResource(com.zenbeno.core.R.drawable.unremind_ball);
                imageType1.setImageResource(com.zenbeno.core.R.drawable.remind_xuexi);
                type = 3;
                break;
            case R.id.remind_image_content_type2:
                imageType3
                        .setImageResource(com.zenbeno.core.R.drawable.unremind_chiyao);
                imageType2
                        .setImageResource(com.zenbeno.core.R.drawable.remind_ball);
                imageType1
                        .setImageResource(com.zenbeno.core.R.drawable.unremind_xuexi);
                type = 2;
                break;
            case R.id.remind_image_content_type3:
                type = 1;
                imageType3
                        .setImageResource(com.zenbeno.core.R.drawable.remind_chiyao);
                imageType2
                        .setImageResource(com.zenbeno.core.R.drawable.unremind_ball);
                imageType1
                        .setImageResource(com.zenbeno.core.R.drawable.unremind_xuexi);
                break;
        }
    }

    /**
     * 时间选择器
     */
    public void showTimer() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The picker layout is inflated without a parent and then added to the container by hand.
        final View timepickerview = inflater.inflate(
                com.zenbeno.core.R.layout.show_remind_timer, null);
        rl_remind_content_time.addView(timepickerview);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMainDate = new WheelMain(timepickerview, false);
        wheelMainDate.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged, so the picker
        // opens at the current date and minute.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        wheelMainDate.initDateTimePicker(this, year, month, day, hour, min);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeListener runs before the field is nulled and needs the wheel that showTimer
        // created.
        wheelMainDate.removeListener();
        rl_remind_content_time = null;
        wheelMainDate = null;
        edit = null;
        imageType1 = null;
        imageType2 = null;
        imageType3 = null;
    }
}
