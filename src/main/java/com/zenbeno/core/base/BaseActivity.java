/*
 * Base screen that wraps each subclass layout inside a shared title bar with a back button, title
 * text, right icon and loading spinner. onCreate sets the base layout, registers the activity with
 * ActivityFinishManager and warns when offline. A subclass then calls setContentView, which
 * inflates its layout into title_layout and runs initView, initData, initEvent and initLogics in
 * that order. Helper methods show, hide or restyle the title parts, and setStatusColor applies the
 * ImmersionBar settings prepared in onCreate.
 */
package com.zenbeno.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.zenbeno.core.R;
import com.zenbeno.core.interfaces.IBase;
import com.zenbeno.core.util.ActivityFinishManager;
import com.zenbeno.core.util.ToastUtil;
import com.zenbeno.core.util.Utils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity implements IBase, View.OnClickListener {

    /**
     * 当前Activity
     */
    public Activity mContext;

    /**
     * 顶部导航栏跟布局
     */
    public RelativeLayout rl_title_layout;

    /**
     * 导航栏左边Back按钮
     */
    protected ImageView iv_common_back;

    /**
     * 导航栏标题
     */
    public TextView title_text;
    /**
     * Built in onCreate, but within this class it is applied only when setStatusColor calls
     * init().
     */
    private ImmersionBar immersionBar;

    /**
     * 导航栏右图标按钮
     */
    public ImageView right_img;
    public LinearLayout title_layout;
    /**
     * Held weakly, so get() may return null once the logger is collected.
     */
    public WeakReference<AppEventsLogger> fbLogger;

    /**
     * 显示标题的框
     *
     */
    private View title_view;
    private  ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super because this class overrides setContentView. The base layout must exist
        // before a subclass layout can be inflated into title_layout.
        super.setContentView(R.layout.base_title_activity);
        fbLogger=new WeakReference<>(AppEventsLogger.newLogger(this));
        // The SoftReference is dereferenced immediately, so mContext is simply a strong reference
        // to this activity.
        mContext = new SoftReference<Activity>(this).get();
        title_view = findViewById(R.id.title_view);
        pb_loading=findViewById(R.id.base_pb_loading);
        immersionBar = ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarColor(R.color.color_3259c9)
                .titleBarMarginTop(title_view);
        //添加Activity到堆栈
        ActivityFinishManager.getAppManager().addActivity(mContext);
        // The toast only warns; the screen still opens when offline.
        if(!Utils.isNetworkConnected(this,false)){
            ToastUtil.show(this, "当前网络不可用，请检查网络");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclasses must call this after super.onCreate, because the title views are looked up in
        // the base layout. The init hooks run here rather than in onCreate, so they can see the
        // inflated views.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initTitleView();
        // Inflating with a parent attaches the layout to title_layout and gives it that
        // container's layout params.
        inflater.inflate(layoutResID, title_layout);
        initView();
        initData();
        initEvent();
        initLogics();
    }

    public void initTitleView() {
        title_layout = findViewById(R.id.title_layout);
        rl_title_layout = findViewById(R.id.rl_title_layout);
        iv_common_back = findViewById(R.id.iv_back);
        title_text = findViewById(R.id.base_tv_title);
        right_img = findViewById(R.id.base_title_image_right);
        title_text.setOnClickListener(this);
        iv_common_back.setOnClickListener(this);
        right_img.setOnClickListener(this);
    }
    @Override
    public void initView() {

    }
    @Override
    public void startLoading(){
        pb_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopLoading(){
        pb_loading.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    /**
     * 功能描述：事件
     */
    @Override
    public void initEvent() {

    }

    /**
     * 功能描述：初始化Logic(数据未改变无需刷新的内容)
     */
    @Override
    public void initLogics() {

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Hides the spinner each time the screen leaves view, so a spinner left visible is cleared
        // before the user returns.
        stopLoading();
    }

    /**
     * 设置状态栏颜色，传空则隐藏状态栏
     **/
    public void setStatusColor(int... resid) {
       // One id sets the status bar color. Two or more ids also turn on automatic dark status-bar
       // icons at a 0.2 threshold, though only the first id is used. No ids hides both title_view
       // and the status bar.
       if(resid != null && resid.length > 0){
           if(resid.length > 1){
               immersionBar.statusBarColor(resid[0])
                       .autoStatusBarDarkModeEnable(true, 0.2f)
                       .init();
           }else {
               immersionBar.statusBarColor(resid[0])
                       .init();
           }
       }else{
           title_view.setVisibility(View.GONE);
           immersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
       }
    }

    /**
     * 操作描述：显示左上角返回按钮，并设置图片
     **/
    public void showTitleBackImage(int resid) {
        iv_common_back.setVisibility(View.VISIBLE);
        iv_common_back.setImageDrawable(getResources().getDrawable(resid));
    }

    /**
     * 操作描述：隐藏左上角返回按钮
     **/
    public void hideTitleBackImage() {
        iv_common_back.setVisibility(View.GONE);
    }

    public ImageView getTitleBackImage() {
        return iv_common_back;
    }

    /**
     * 操作描述：显示标题文字
     **/
    public void showBaseTitle(String title, int... resid) {
        title_text.setVisibility(View.VISIBLE);
        title_text.setText(title == null ? "" : title);
        // The array is null only when a caller passes null explicitly, and the title is then set
        // without styling. resid[0] is a color resource and resid[1] is a text size in sp.
        if (resid == null) {
            return;
        }
        if (resid.length > 0) {
            title_text.setTextColor(getResources().getColor(resid[0]));
        }
        if (resid.length > 1) {
            title_text.setTextSize(resid[1]);
        }
    }

    public void showBaseTitle(int title, int... resid) {
        title_text.setVisibility(View.VISIBLE);
        // Same as the String overload, but the title comes from a string resource id.
        title_text.setText(getString(title));
        if (resid == null) {
            return;
        }
        if (resid.length > 0) {
            title_text.setTextColor(getResources().getColor(resid[0]));
        }
        if (resid.length > 1) {
            title_text.setTextSize(resid[1]);
        }
    }

    public TextView getBaseTitleTextview() {
        return title_text;
    }

    /**
     * 操作描述：显示右上角图标
     **/
    public void showTitleRightImage(int... resid) {
        right_img.setVisibility(View.VISIBLE);
        if (resid != null && resid.length > 0) {
            right_img.setImageDrawable(getResources().getDrawable(resid[0]));
        }
    }

    /**
     * 操作描述：设置右上角图标的可见性
     **/
    public void isShowTitleRightImage(int isshow) {
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE.
        right_img.setVisibility(isshow);
    }

    /**
     * 操作描述：隐藏标题栏
     **/
    public void hideTitleLayout() {
        rl_title_layout.setVisibility(View.GONE);
    }

    /**
     * 操作描述：返回标题栏
     **/
    public RelativeLayout getTitleLayout() {
        return rl_title_layout;
    }

    /**
     * 操作描述：显示标题布局颜色
     **/
    public void showTitleLayoutColor(int colorid) {
        rl_title_layout.setBackgroundColor(getResources().getColor(colorid));
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled here. Clicks on the title text and the right icon also
        // arrive here, so a subclass overrides onClick for them and calls super to keep Back
        // working.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

}
