/*
 * Runs the home screen: avatar, clock and date, weather, and four shortcut icons for chat,
 * reminders, SOS and health. initView wires the views, registers with EventBus and a broadcast
 * receiver, and starts a weather request and a binding check. On first launch it also shows a
 * guide followed by a device-binding prompt. Weather answers arrive through ICallBackResult, which
 * stops the pull-to-refresh spinner and fills the text views through settingValue. Minute-tick and
 * unlock broadcasts redraw the clock the same way and restart the service while bound. Each
 * registration has a matching teardown: the unread observer between onResume and onPause, and the
 * receiver and EventBus in onDestroy.
 */
package com.pelreren.litefamily.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelreren.litefamily.ui.activity.function.QrcodeActivity;
import com.pelreren.litefamily.ui.base.NewBaseActivity;
import com.pelreren.litefamily.ui.braceletbinding.BraceletBindingActivity;
import com.pelreren.util.RequestUtil;
import com.zenbeno.bracelet.HealthPageActivity;
import com.zenbeno.core.R;
import com.zenbeno.core.bean.EventInfo;
import com.zenbeno.core.bean.WeatherBean;
import com.zenbeno.core.interfaces.ICallBackResult;
import com.zenbeno.core.util.AppConstantUtil;
import com.zenbeno.core.util.AppSP;
import com.zenbeno.core.util.DateUtil;
import com.zenbeno.core.util.GuideViewUtil;
import com.zenbeno.core.util.LogUtil;
import com.zenbeno.core.util.NewPopupViewUtil;
import com.zenbeno.core.util.StartServiceUtil;
import com.zenbeno.core.util.ToastUtil;
import com.zenbeno.core.util.Utils;
import com.zenbeno.core.view.CircleImageView;
import com.zenbeno.core.view.refresh.PullToRefreshView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

public class MainActivity extends NewBaseActivity implements View.OnClickListener, ICallBackResult {

    private CircleImageView main_image;
    private TextView main_text_timer, main_text_temp, main_text_date, main_text_city, main_temperature;
    private ImageView main_image_weather;
    private PullToRefreshView refreshView;


    /**
     * Switches the chat icon between the has-message and plain drawables. It is added in onResume
     * for GROUP conversations only and removed in onPause.
     */
    private IUnReadMessageObserver observer = unreadCount -> {
        if (unreadCount > 0) {
            ImageView imChat = findViewById(com.htstar.cnked.R.id.im_chat);
            imChat.setImageResource(R.drawable.ic_main_chat_had_msg);
        } else {
            ImageView imChat = findViewById(com.htstar.cnked.R.id.im_chat);
            imChat.setImageResource(R.drawable.ic_main_chat);
        }
    };

    @Override
    public int setContentViewId() {
        return com.htstar.cnked.R.layout.activity_main;
    }

    /**
     * Delivered through the EventBus registration made in initView. Code 0 re-runs the binding
     * check only while no device is bound, code 1 reloads the avatar, and other codes are ignored.
     */
    public void onEventMainThread(EventInfo event) {
        switch (event.eventCode) {
            case 0:
                if (!Utils.isBindKed()) {
                    RequestUtil.getSingleRequest().requestIsBinding(MainActivity.this);
                }
                break;
            case 1:
                refreshImage();
                break;
        }
    }

    /**
     * Created and registered in initBroadcastReceiver, then unregistered and set to null in
     * onDestroy. The null check there prevents a second unregister.
     */
    private BroadcastReceiver mTimeAndServiceReceiver;

    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);//屏幕解锁
        filter.addAction(Intent.ACTION_TIME_TICK);//每一分钟
        filter.addAction("com.gps.serivcedestory");//服务被杀
        mTimeAndServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Ticks and unlocks redraw the clock with no weather argument, so temperature and
                // city keep their last values. They restart the service only while bound, whereas
                // the service-killed action restarts it regardless of binding.
                if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                    settingValue();
                    if (Utils.isBindKed()) {
                        StartServiceUtil.getSingleServiceUtil(MainActivity.this).starService(MainActivity.this);
                    }
                } else if ("com.gps.serivcedestory".equals(action)) {
                    LogUtil.e("服务被杀重启");
                    StartServiceUtil.getSingleServiceUtil(MainActivity.this).starService(MainActivity.this);
                }
            }
        };
        registerReceiver(mTimeAndServiceReceiver, filter);
    }

    @Override
    public void initView() {
        hideHead(true);
        updateColor(R.color.color_1C18A3, com.htstar.cnked.R.color.white);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        initBroadcastReceiver();

        refreshView = findViewById(com.htstar.cnked.R.id.rv_refresh);
        refreshView.setColorSchemeColors(getResources().getColor(R.color.color_5562fb), getResources().getColor(R.color.color_911cff));

        main_image = findViewById(com.htstar.cnked.R.id.main_image);

        main_text_timer = findViewById(com.htstar.cnked.R.id.main_text_timer);
        main_text_city = findViewById(com.htstar.cnked.R.id.main_text_city);
        main_text_date = findViewById(com.htstar.cnked.R.id.main_text_date);
        main_text_temp = findViewById(com.htstar.cnked.R.id.main_text_temp);
        main_image_weather = findViewById(com.htstar.cnked.R.id.main_image_weather);
        main_temperature = findViewById(com.htstar.cnked.R.id.main_temperature);

        ImageView imChat = findViewById(com.htstar.cnked.R.id.im_chat);
        ImageView imAlarm = findViewById(com.htstar.cnked.R.id.im_alarm);
        ImageView imSos = findViewById(com.htstar.cnked.R.id.im_sos);
        ImageView imStep = findViewById(com.htstar.cnked.R.id.im_step);

        imChat.setOnClickListener(this);
        imAlarm.setOnClickListener(this);
        imSos.setOnClickListener(this);
        imStep.setOnClickListener(this);
        main_image.setOnClickListener(this);
        // This first weather request runs before initData, and its answer arrives through
        // callBackResult or callFailReulst.
        weatherRequest();

        initData();
        initEvent();

        // The guide shows only while the guide flag is set. The flag is cleared only from the
        // guide's completion callback, right after the binding dialog is shown.
        if (AppSP.INSTANCE.isGuide()) {
            GuideViewUtil guideViewUtil = new GuideViewUtil(this);
            guideViewUtil.setGuideView(imChat, imAlarm, imSos, imStep, () -> {
                NewPopupViewUtil.INSTANCE.showCommonDialog(this, findViewById(com.htstar.cnked.R.id.rv_refresh),
                        getString(R.string.bt_health_prompt), getString(R.string.to_connect),
                        getString(R.string.no_device), Gravity.CENTER, isOk -> {
                            if (isOk) {
                                // FIRSTBINDER is set true only on this path. The step and avatar
                                // shortcuts reset it to false before opening their screens.
                                AppConstantUtil.FIRSTBINDER = true;
                                startActivity(new Intent(this, BraceletBindingActivity.class));
                            }
                            return null;
                        });


                AppSP.INSTANCE.setGuide(false);
            });
        }
    }

    /**
     * Called from initView. It loads the avatar and asks the server whether a device is bound.
     */
    public void initData() {
        refreshImage();
        RequestUtil.getSingleRequest().requestIsBinding(MainActivity.this);
    }

    public void initEvent() {
        // Pull-to-refresh only re-requests the weather. The spinner is stopped in the two weather
        // callbacks.
        refreshView.setOnRefreshListener(() -> weatherRequest());
    }

    private void weatherRequest() {
        RequestUtil.getSingleRequest().requestWeather(this, this, main_image_weather);
    }


    @Override
    public void onClick(View v) {
        // Chat, alarm and SOS first go through unBindKed, which opens the QR code screen and stops
        // here when no device is bound. Step and avatar open without that check.
        switch (v.getId()) {
            case com.htstar.cnked.R.id.im_chat:
                if (unBindKed()) {
                    return;
                }
                // The group chat id is the same unique code that ConversationActivity uses as the
                // group key for its member request.
                RongIM.getInstance().startGroupChat(this, Utils.getUniqueCode(), getResources().getString(R.string.chat_title));
                break;
            case com.htstar.cnked.R.id.im_alarm:
                if (unBindKed()) {
                    return;
                }
                startActivity(new Intent(MainActivity.this, RemindActivity.class));
                break;
            case com.htstar.cnked.R.id.im_sos:
                if (unBindKed()) {
                    return;
                }
                // SOS needs a last known location from the service utility. A null location shows
                // a toast and uploads nothing.
                Location location = StartServiceUtil.getSingleServiceUtil(MainActivity.this).getLastLat(MainActivity.this);
                if (location == null) {
                    ToastUtil.show(MainActivity.this, R.string.not_location_info);
                    return;
                }
                RequestUtil.getSingleRequest().uploadSOS_GPS(MainActivity.this, location);
                break;
            case com.htstar.cnked.R.id.im_step:
                AppConstantUtil.FIRSTBINDER = false;
                startActivity(new Intent(this, HealthPageActivity.class));
                break;
            case com.htstar.cnked.R.id.main_image:
                AppConstantUtil.FIRSTBINDER = false;
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }


    /**
     * Returns true when the caller must stop, with QrcodeActivity already started.
     */
    private boolean unBindKed() {
        if (!Utils.isBindKed()) {
            startActivity(new Intent(this, QrcodeActivity.class));
            return true;
        }
        return false;
    }

    /**
     * The default head drawable shows both while loading and on error. dontAnimate skips Glide's
     * crossfade.
     */
    private void refreshImage() {
        Glide.with(this)
                .load(Utils.getPhotoUrl())
                .placeholder(R.drawable.ic_main_default_head)
                .dontAnimate()
                .error(R.drawable.ic_main_default_head)
                .into(main_image);
    }

    @Override
    public void callBackResult(Object result) {
        // Both callbacks stop the spinner first, because pull-to-refresh and the initial request
        // end on the same path.
        if (refreshView != null && refreshView.isRefreshing()) {
            refreshView.setRefreshing(false);
        }
        // The cast relies on the weather request handing back a WeatherBean on success.
        WeatherBean weatherBean = (WeatherBean) result;
        LogUtil.e("天气=" + weatherBean.toString());
        settingValue(weatherBean);

    }

    @Override
    public void callFailReulst(Object result) {
        if (refreshView != null && refreshView.isRefreshing()) {
            refreshView.setRefreshing(false);
        }
        // On failure only the clock and date are refreshed; temperature and city keep what they
        // showed. The toast shows the text of the failure object, or null when there is none.
        settingValue();
        ToastUtil.show(this, result != null ? result.toString() : null);
    }

    /**
     * Varargs lets the tick receiver and the failure path call with no argument. Only the first
     * bean is used; for example, a temperature of 21 shows as 21℃.
     */
    private void settingValue(WeatherBean... weatherBean) {
        if (weatherBean != null && weatherBean.length > 0) {
            main_temperature.setText(weatherBean[0].temperature + "℃");
            main_text_city.setText(weatherBean[0].cityName);
        }
        String curryWeek = DateUtil.INSTANCE.getCurryWeek(this, false);
        // The string must contain a "-" or parts[1] throws. Part 0 goes to the date view and part 1
        // to the timer view.
        String[] parts = curryWeek.split("-");
        main_text_timer.setText(parts[1]);
        main_text_date.setText(parts[0]);
        // The same helper called with true fills the view named main_text_temp.
        String ctTime = DateUtil.INSTANCE.getCurryWeek(this, true);
        main_text_temp.setText(ctTime);
    }

    @Override
    public void onBackPressed() {
        // Back while refreshing only stops the spinner instead of leaving the screen.
        if (!refreshView.isRefreshing()) {
            super.onBackPressed();
        } else {
            refreshView.setRefreshing(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key sends the whole task to the background instead of finishing this
            // activity.
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);// true对任何Activity都适用
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RongIM.getInstance().addUnReadMessageCountChangedObserver(observer, Conversation.ConversationType.GROUP);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimeAndServiceReceiver != null) {
            unregisterReceiver(mTimeAndServiceReceiver);
            mTimeAndServiceReceiver = null;
        }
        EventBus.getDefault().unregister(MainActivity.this);
    }
}
