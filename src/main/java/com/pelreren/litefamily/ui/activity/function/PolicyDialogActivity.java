/*
 * Shows the privacy policy as a dialog-sized window at the bottom of the screen, with accept and
 * cancel buttons that return RESULT_OK or RESULT_CANCELED to the caller. onCreate binds the
 * buttons, sizes the window, and then builds the policy text, in which the user agreement title is
 * tappable and opens HelpWebViewActivity.
 */
package com.pelreren.litefamily.ui.activity.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pelreren.litefamily.ui.activity.web.HelpWebViewActivity;
import com.htstar.cnked.R;
import com.zenbeno.core.util.AppConstantUtil;
import com.zenbeno.core.util.AppSP;

public class PolicyDialogActivity extends AppCompatActivity {

    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_dialog);
        findView();
        initLayout();
        initPolicyContent();
    }

    private void findView() {
        mTvContent = findViewById(io.rong.imkit.R.id.tv_content);
        findViewById(R.id.tv_submit).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            // Accepting also stores false through AppSP.setPrivacypolicy, while cancelling leaves
            // that stored value as it was.
            AppSP.INSTANCE.setPrivacypolicy(false);
            finish();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    private void initLayout() {
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point size = new Point();
        display.getSize(size);
        // Width is 94% of the screen width, truncated, so a 1080 px wide screen gives 1015. With
        // bottom gravity, y lifts the window 30 px above the bottom edge.
        params.width = (int) (size.x * 0.94);
        params.gravity = Gravity.BOTTOM;
        params.y = 30;
        getWindow().setAttributes(params);
    }

    private void initPolicyContent() {
        String userProtocolTitle = getString(com.zenbeno.core.R.string.user_protocol_title);
        // The title is put into the policy string and then searched for again, so that only its
        // span is clickable; indexOf marks its first occurrence.
        String policyContent = getString(com.zenbeno.core.R.string.policy_content, userProtocolTitle);
        SpannableStringBuilder builder = new SpannableStringBuilder(policyContent);
        int indexTitle = policyContent.indexOf(userProtocolTitle);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(PolicyDialogActivity.this, HelpWebViewActivity.class);
                // 用户协议
                AppConstantUtil.TYPE_HTML = 2;
                startActivity(intent);
            }
        }, indexTitle, indexTitle + userProtocolTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight hides
        // the colour a press would leave.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvContent.setText(builder);
        mTvContent.setHighlightColor(Color.TRANSPARENT);
    }

}
