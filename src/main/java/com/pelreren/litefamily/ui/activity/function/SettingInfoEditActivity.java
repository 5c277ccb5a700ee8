/*
 * Edits one profile field, either nickname, height or weight, chosen by the "type" extra (1, 4 or
 * 5). The bean arrives as a Serializable extra. initData fills the input from the bean, converting
 * height and weight into feet or pounds when the stored area unit is not 0. Tapping the right
 * title image runs setParamType, which converts the value back and posts the bean. On success it
 * posts EventInfo(type, bean) so the profile list refreshes, then finishes.
 */
package com.pelreren.litefamily.ui.activity.function;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.htstar.cnked.R;
import com.zenbeno.core.base.BaseActivity;
import com.zenbeno.core.bean.EventInfo;
import com.zenbeno.core.bean.SettingInfoBean;
import com.zenbeno.core.http.HttpParams;
import com.zenbeno.core.http.HttpRequest;
import com.zenbeno.core.util.SharedPreferencesUtils;
import com.zenbeno.core.util.ToastUtil;
import com.zenbeno.core.util.UnitUtil;

import io.rong.eventbus.EventBus;

/**
 * 单个设置项目的修改界面
 */
public class SettingInfoEditActivity extends BaseActivity {

    private SettingInfoBean info;
    private TextView m_name;
    private EditText et_content;
    private TextView tv_unit;
    private int type;
    /**
     * The area unit from SharedPreferences. 0 shows the stored value as-is in cm or kg; any other
     * value converts through UnitUtil.
     */
    private int unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        info = (SettingInfoBean) intent.getSerializableExtra("info");
        unit = SharedPreferencesUtils.INSTANCE.getAreaUnit();
        type = intent.getIntExtra("type", 0);
        setContentView(R.layout.activity_information_card_editor);
        super.showBaseTitle(null);
        super.showTitleRightImage();
    }

    @Override
    public void initView() {
        super.initView();
        m_name = findViewById(R.id.m_name);
        et_content = findViewById(R.id.et_content);
        // Plain text is the default for the nickname. initData switches to decimal number input
        // for height and weight.
        et_content.setInputType(InputType.TYPE_CLASS_TEXT);
        tv_unit = findViewById(R.id.tv_unit);
        m_name.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
        // Without a bean the input stays empty and no field label is set.
        if (info == null) return;
        switch (type) {
            case 1:
                // Nicknames are capped at 20 characters.
                et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                m_name.setText(getString(com.zenbeno.core.R.string.nick_name));
                et_content.setText(info.humanName);
                break;
            case 4:
                et_content.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                // Six characters, the decimal point included.
                et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                m_name.setText(com.zenbeno.core.R.string.height);
                Log.e("TAG","unit="+unit);
                if (unit == 0) {
                    Log.e("TAG","unit1="+unit);
                    et_content.setText(info.humanHeight);
                    tv_unit.setText("(cm)");
                } else {
                    Log.e("TAG","unit2="+unit);
                    // Empty height shows "0". Otherwise the stored value is converted into feet
                    // for display.
                    String height = TextUtils.isEmpty(info.humanHeight) ? "0" : UnitUtil.INSTANCE.pullHeight(Float.parseFloat(info.humanHeight), unit);
                    et_content.setText(height);
                    tv_unit.setText("(ft)");
                }
                break;
            case 5:
                et_content.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                m_name.setText(getString(com.zenbeno.core.R.string.weight));
                if (unit == 0) {
                    tv_unit.setText("(kg)");
                    et_content.setText(info.humanWeight);
                } else {
                    // Same as height: empty shows "0", otherwise the value is converted into
                    // pounds.
                    String weight = TextUtils.isEmpty(info.humanWeight) ? "0" : UnitUtil.INSTANCE.pullWeight(Float.parseFloat(info.humanWeight), unit);
                    et_content.setText(weight);
                    tv_unit.setText("(lb)");
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The right title image acts as the save button.
            case R.id.base_title_image_right:
                setParamType();
                break;
        }
    }

    /**
     * 判断获得设置项目
     */
    private void setParamType() {
        switch (type) {
            case 1://修改昵称
                //发送值
                info.humanName = et_content.getText().toString();
                requestSettingValue(info);
                break;
            case 4://修改身高
                String height = et_content.getText().toString();
                // The entered value is converted back to the stored unit; empty input (or a lone
                // ".") is sent as "0". Feet are shown in decimals and pushHeight takes tenths of a
                // foot.
                info.humanHeight = TextUtils.isEmpty(height) || ".".equals(height) ? "0" : UnitUtil.INSTANCE.pushHeight(Float.parseFloat(height) * (unit == 0 ? 1 : 10), unit);
                requestSettingValue(info);
                break;
            case 5://修改体重
                String weight = et_content.getText().toString();
                // Weight is passed to pushWeight without scaling in either unit mode.
                info.humanWeight = TextUtils.isEmpty(weight) || ".".equals(weight) ? "0" : UnitUtil.INSTANCE.pushWeight(Float.parseFloat(weight), unit);
                requestSettingValue(info);
                break;
        }
    }

    /**
     * 上传数据
     */
    private void requestSettingValue(final SettingInfoBean info) {
        startLoading();
        HttpRequest.INSTANCE.post(HttpParams.setDeviceInfo(info), false, (code, result) -> {
            stopLoading();
            if (code != 0) {
                ToastUtil.show(mContext, result);
            } else {
                // The name is stored locally too, so other screens reading it see the new value.
                if (1 == type) {
                    //用户名立即进行修改刷新
                    SharedPreferencesUtils.INSTANCE.setName(info.humanName);
                }
                // The type doubles as the eventCode that SettingInfoActivity.onEventMainThread
                // checks for 1, 4 or 5.
                EventBus.getDefault().post(new EventInfo(type, info));
                // Closes only after a successful save. On failure the user stays here with the
                // input intact.
                finish();
            }
            return null;
        });
    }
}
