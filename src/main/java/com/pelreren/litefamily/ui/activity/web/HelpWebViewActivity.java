/*
 * Shows a help, terms, privacy or about page in a WebView, chosen by AppConstantUtil.TYPE_HTML.
 * onCreate sets the layout and calls initeView. initeView turns the default locale into a language
 * folder, sets the title, builds the page URL and hands it to showWebview, which configures the
 * WebView and loads it. Back presses, from the key or the iv_back view, step back through the
 * WebView history before closing the activity. onDestroy releases the WebView.
 */
package com.pelreren.litefamily.ui.activity.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.htstar.cnked.R;
import com.zenbeno.core.base.BaseActivity;
import com.zenbeno.core.util.AppConstantUtil;

import java.util.Locale;

public class HelpWebViewActivity extends BaseActivity {
	/**
	 * Base of every page URL; the language folder and the page path are appended to it.
	 */
	private static final String HELP_DOMAIN_URL = "http://docs.example/ked/";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		initeView();
	}

	private void initeView() {
		String language;
		Locale locale = Locale.getDefault();
		String _language = locale.getLanguage().toLowerCase();
		String country = locale.getCountry().toLowerCase();
		// Only language "zh" is split by country: zh with CN gives zh_cn, zh with any other
		// country (for example TW or HK) gives zh_tw, and every other language gives en_us.
		if(_language.equals("zh") ){
			if(country.equals("cn")){
				language="zh_cn";
			}else{
				language="zh_tw";
			}
		}else{
			language="en_us";
		}
		String url = null;
		// Java matches cases by value, not by order, so default only catches values other than 1,
		// 2 and 3. For example, 3 under a zh-CN locale builds HELP_DOMAIN_URL +
		// "zh_tw/Terms_of_Service.html".
		switch (AppConstantUtil.TYPE_HTML){
			default:

				super.showBaseTitle(com.zenbeno.core.R.string.use_help);
				url =  HELP_DOMAIN_URL+language+"/manual/";
				break;
			case 3:

				super.showBaseTitle(com.zenbeno.core.R.string.user_agreement);
				if(language.equals("zh_cn")){ //简体中文改用繁体版本
					language="zh_tw";
				}
				
				url = HELP_DOMAIN_URL+language+"/Terms_of_Service.html";
				break;
			case 2:

				super.showBaseTitle(com.zenbeno.core.R.string.user_protocol_title);
				url=HELP_DOMAIN_URL+language+"/Privacy.html";
				break;
			case 1:

				super.showBaseTitle(com.zenbeno.core.R.string.about_us);
				url=HELP_DOMAIN_URL+language+"/About_Us.html";
				break;
		}
		// Must run before showWebview, which reads webView's settings.
		webView = findViewById(R.id.webView);
		showWebview(url);
	}
	private void showWebview(String url) {
		if(TextUtils.isEmpty(url)){
			return;
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//排版适应屏幕
		webSettings.setJavaScriptEnabled(true);//支持JavaScript脚本的运行
		// No cache plus clearCache(true) makes each opening fetch the page again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存：
		webView.clearCache(true);//清除缓存
		webView.loadUrl(url);
		// open links inside the web view
		webView.setWebViewClient(new HelloWebViewClient());  
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.iv_back:
				// Same rule as the hardware back key in onKeyDown.
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}

			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		 //如果有上一个页面
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){ //有上一个网页
			webView.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();//释放资源
		super.onDestroy();
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	
}
