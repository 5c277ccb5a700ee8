/*
 * Settings page that shows the app version and offers three entries: an update check and two web
 * pages, which both open in HelpWebViewActivity.
 */
package com.pelreren.litefamily.ui.activity.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelreren.litefamily.ui.activity.web.HelpWebViewActivity;
import com.htstar.cnked.R;
import com.zenbeno.core.base.BaseActivity;
import com.zenbeno.core.util.AppConstantUtil;
import com.zenbeno.core.util.DownloadApkUtil;
import com.zenbeno.core.util.Utils;

/**
 * 设置-关于我们
 *
 */
public class AboutUsActivity extends BaseActivity {

	private TextView text_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public void initView() {
		super.initView();
		super.showBaseTitle(getString(com.zenbeno.core.R.string.about_us));
		findViewById(R.id.text_check_version).setOnClickListener(this);
		findViewById(R.id.text_about_us).setOnClickListener(this);
		findViewById(R.id.text_agreement).setOnClickListener(this);
		text_version = findViewById(R.id.text_version);
	}

	@Override
	public void initData() {
		super.initData();
		String versionName = Utils.getVersionName(this);
		// Prefixes the version name with V, so a version name of 1.2.0 is shown as V1.2.0.
		text_version.setText("V" + versionName);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One intent serves both web entries, and it carries no extra. The page is chosen by the
		// static AppConstantUtil.TYPE_HTML, which is set just before startActivity.
		Intent intent = new Intent(this, HelpWebViewActivity.class);
		switch (v.getId()) {
			case R.id.text_check_version:
				// 检查版本更新
				new DownloadApkUtil().checkAPPUpdate(this, false);
				break;
			case R.id.text_about_us:
				// 关于我们
				AppConstantUtil.TYPE_HTML = 1;
				startActivity(intent);
				break;
			case R.id.text_agreement:// 协议
				AppConstantUtil.TYPE_HTML = 2;
				startActivity(intent);
				break;
		}
	}
}
