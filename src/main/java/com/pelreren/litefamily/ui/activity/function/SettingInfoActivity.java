/*
 * Shows the personal-profile screen as a list of rows for photo, nickname, sex, birthday, height
 * and weight, and saves every change by posting the whole SettingInfoBean to the server. initData
 * loads the bean and seeds the birthday wheel. Row clicks then branch. Sex and birthday are picked
 * in popups here. Name, height and weight open SettingInfoEditActivity, which reports back through
 * an EventBus EventInfo. The photo row runs permission, then camera or album, then crop, then a
 * confirm dialog, then upload, chained through onActivityResult request codes. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.pelreren.litefamily.ui.activity.function;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelreren.litefamily.ui.adapter.SettingInfoAdapter;
import com.pelreren.util.RequestUtil;
import com.zenbeno.core.R;
import com.zenbeno.core.base.BaseActivity;
import com.zenbeno.core.bean.EventInfo;
import com.zenbeno.core.bean.SettingInfoBean;
import com.zenbeno.core.http.HttpParams;
import com.zenbeno.core.http.HttpRequest;
import com.zenbeno.core.util.AppConstantUtil;
import com.zenbeno.core.util.DateUtil;
import com.zenbeno.core.util.PopupWindowUtils;
import com.zenbeno.core.util.SharedPreferencesUtils;
import com.zenbeno.core.util.ShowDialogUtil;
import com.zenbeno.core.util.ToastUtil;
import com.zenbeno.core.util.Utils;
import com.zenbeno.core.view.wheelview_timer.ScreenInfo;
import com.zenbeno.core.view.wheelview_timer.WheelMain;
import com.zenberix.RequestPermission;
import com.zenberix.RequestPermissionCallback;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.Calendar;

/**
 * 设置--个人信息
 */
public class SettingInfoActivity extends BaseActivity implements View.OnClickListener, RequestPermissionCallback {

    private SettingInfoAdapter adapter;
    /**
     * The single bean that every edit mutates and sends. It starts empty so row clicks before the
     * first load still have an object. It is replaced by the server result and by beans arriving
     * from the edit screen.
     */
    private SettingInfoBean info;
    /**
     * These request codes share onActivityResult with the edit types 1, 4 and 5, so they must stay
     * distinct from those values.
     */
    private final int PHOTO_GRAPH = 10, PICK = 11, ZOOM = 12;
    private Activity activity;
    private PopupWindowUtils popupWindowUtils;
    private WheelMain wheelMainDate;
    /**
     * Content view of the birthday popup, built in setBirthDayData and shown for row 3.
     */
    private View showTimer;
    /**
     * The order gives the row positions that setBackListening switches on: 0 photo, 1 name, 2 sex,
     * 3 birthday, 4 height, 5 weight.
     */
    private int[] titleNames = new int[]{R.string.photo, R.string.nick_name, R.string.sex, R.string.birthday, R.string.height, R.string.weight};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(com.htstar.cnked.R.layout.activity_setting_info);
        super.showBaseTitle(R.string.my_profile);
        popupWindowUtils = new PopupWindowUtils(this);
        info = new SettingInfoBean();
        // Needed so onEventMainThread receives the edit screen's results. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findViewById(com.htstar.cnked.R.id.set_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingInfoAdapter(activity, null, titleNames) {
            @Override
            public void setBackListening(View v, int position) {
                switch (position) {
                    case 0:
                        // On grant, the library calls onPermissionSuccess, which opens the camera
                        // or album chooser.
                        RequestPermission.create(activity, SettingInfoActivity.this)
                                .checkSinglePermission(Manifest.permission.CAMERA, getString(com.zenberix.R.string.permission_cameras));
                        break;
                    case 1:
                        // The position is passed as the edit type. The edit screen posts an
                        // EventInfo whose eventCode is that type, and onEventMainThread picks it
                        // up.
                        intentFunction(SettingInfoEditActivity.class, 1);
                        break;
                    case 2:
                        setSex();
                        break;
                    case 3:
                        popupWindowUtils.showTimerBirthday(showTimer);
                        break;
                    case 4:
                        intentFunction(SettingInfoEditActivity.class, 4);
                        break;
                    case 5:
                        intentFunction(SettingInfoEditActivity.class, 5);
                        break;
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Creates wheelMainDate, which the initData callback seeds with the stored birthday, so
        // this must run before that callback.
        setBirthDayData();
    }

    @Override
    public void initData() {
        startLoading();
        // Loads the current profile for this device. Loading stays visible until the callback
        // runs.
        HttpRequest.INSTANCE.post(HttpParams.getDeviceInfo(Utils.getUniqueCode()), false, (code, result) -> {
            stopLoading();
            // A code of 0 means success and result is the JSON body; otherwise result is a message
            // to show.
            if (code != 0) {
                ToastUtil.show(mContext, result);
            } else {
                SettingInfoBean bean = new Gson().fromJson(result, SettingInfoBean.class);
                if (bean != null) {
                    info = bean;
                    adapter.freshData(bean);
                    // humanBirthday is expected as "yyyy-MM-dd ...", for example "1990-05-07
                    // 00:00:00" gives year 1990, month 5 and day 7; none or another form starts
                    // the wheel at today.
                    String birthday = bean.humanBirthday;
                    if (birthday == null || !birthday.matches("\\d+-\\d+-\\d+( .*)?"))
                        birthday = DateUtil.INSTANCE.getOldDate(0);
                    String[] dateParts = birthday.split(" ");
                    dateParts = dateParts[0].split("-");
                    Log.e("TAG", "MONTH=" + Integer.valueOf(dateParts[1]));
                    // The wheel takes a zero-based month, matching Calendar. For example,
                    // "1990-05-07" gives initDateTimePicker(1990, 4, 7, 0, 0).
                    wheelMainDate.initDateTimePicker(this, Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]) - 1, Integer.valueOf(dateParts[2]), 0, 0);
                } else
                    ToastUtil.show(activity, result);
            }
            return null;
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wheel_cancel:
                popupWindowUtils.dismiss();
                break;
            case R.id.wheel_confirm:
                // Keeps only the text before the first space, so just the date part is stored in
                // humanBirthday.
                String time = wheelMainDate.getTime().toLowerCase();
                String pickBirthday[] = time.split(" ");
                info.humanBirthday = pickBirthday[0];
                // The full bean is sent, not only the birthday. On success, requestSettingValue
                // redraws the list.
                requestSettingValue(info);
                popupWindowUtils.dismiss();
                break;
        }
    }

    @Override
    public void onPermissionSuccess(boolean isPermission) {
        // Opens the chooser between taking a photo and picking one from the album.
        setHendPicture();
    }

    private void setSex() {
        //pop中设置点击选项
        View.OnClickListener manLinstener = view -> {
            // The sex code is 1 for man and 0 for woman.
            info.humanSex = 1;
            requestSettingValue(info);
            popupWindowUtils.dismiss();
        };
        View.OnClickListener womanLinstener = view -> {
            info.humanSex = 0;
            requestSettingValue(info);
            popupWindowUtils.dismiss();
        };
        popupWindowUtils.initPopupWindowSex(getString(R.string.man), manLinstener, getString(R.string.woman), womanLinstener);
    }

    private void intentFunction(Class<?> c, int value) {
        Intent intent = new Intent(activity, c);
        // The edit screen reads this back with getSerializableExtra.
        intent.putExtra("info", info);
        intent.putExtra("type", value);
        startActivity(intent);
    }


    /**
     * 设置生日显示
     */
    private void setBirthDayData() {
        showTimer = View.inflate(this, R.layout.show_remind_timer, null);
        showTimer.findViewById(R.id.rl_show_comfire).setVisibility(View.VISIBLE);
        showTimer.findViewById(com.htstar.cnked.R.id.year).setVisibility(View.VISIBLE);
        // Hour and minute wheels are hidden, so the picker selects a date only.
        showTimer.findViewById(com.htstar.cnked.R.id.hour).setVisibility(View.GONE);
        showTimer.findViewById(com.htstar.cnked.R.id.mins).setVisibility(View.GONE);
        showTimer.findViewById(R.id.wheel_cancel).setOnClickListener(this);
        showTimer.findViewById(R.id.wheel_confirm).setOnClickListener(this);

        ScreenInfo screenInfo = new ScreenInfo(this);
        // Reads screenheight from ScreenInfo so the wheel can size itself.
        wheelMainDate = new WheelMain(showTimer, true);
        wheelMainDate.screenheight = screenInfo.getHeight();

        Calendar calendar = Calendar.getInstance();
        Log.e("TAG", "month=" + calendar.get(Calendar.MONTH));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to the file named in setHendPicture's EXTRA_OUTPUT, so the result is
        // found by path rather than in data.
        if (requestCode == PHOTO_GRAPH) {
            File captureFile = new File(Environment.getExternalStorageDirectory() + "/litefamily_header.png");
            if (captureFile.exists()) {
                Uri uri;
                // The Uri form matches the one given to the camera: a file Uri below API 23, a
                // FileProvider content Uri from 23 on.
                if (Build.VERSION.SDK_INT < 23) {
                    uri = Uri.fromFile(captureFile);
                } else {
                    uri = FileProvider.getUriForFile(activity, "com.lorvatix.cnfamily", captureFile);
                }
                startPhotoZOOM(uri);
            }
        } else {
            // A cancelled pick or crop usually returns no intent and ends here. ZOOM also needs a
            // non-null data, even though it reads a file.
            if (data == null) {
                return;
            }
            String selectValue = data.getStringExtra("content");
            switch (requestCode) {
                // Cases 1, 4 and 5 are the edit types. Only case 1 also updates the name kept in
                // SharedPreferences.
                case 1: //修改昵称
                    info.humanName = selectValue;
                    SharedPreferencesUtils.INSTANCE.setName(selectValue);
                    break;
                case 4://修改身高
                    info.humanHeight = selectValue;
                    break;
                case 5://修改体重
                    info.humanWeight = selectValue;
                    break;

                case PICK:
                    startPhotoZOOM(data.getData());
                    break;
                case ZOOM:
                    // This is the same path the crop was told to write in startPhotoZOOM. Nothing
                    // happens if the crop produced no file.
                    File zoomFile = new File(AppConstantUtil.CACHE_SAVE_PATH + "litefamily_photo.png");
                    if (!zoomFile.exists()) {
                        return;
                    }
                    startLoading();
                    uploadImage(zoomFile);
                    break;

            }
        }
    }

    /**
     * 上传头像
     */
    private void uploadImage(File zoomFile) {
        ShowDialogUtil showDialogUtil = new ShowDialogUtil();
        // Confirm uploads the cropped file along with the bean. Cancel stops the loading indicator
        // started before the dialog.
        showDialogUtil.showDialogCheckApp(this, null, getString(R.string.upload_photo_message), R.string.comfire, v -> {
            RequestUtil.getSingleRequest().uploadPhoto(activity, zoomFile, info);
            showDialogUtil.dismiss();
        }, com.htstar.cnked.R.string.cancel, v -> { stopLoading(); showDialogUtil.dismiss(); }, 1);

    }

    /**
     * 个人信息修改刷新
     */
    public void onEventMainThread(EventInfo event) {
        // Only codes 1, 4 and 5 are handled, which are the types SettingInfoEditActivity posts.
        // Its edited bean replaces info here.
        if (event.eventCode == 1 || event.eventCode == 4 || event.eventCode == 5) {
            this.info = (SettingInfoBean) event.object;
            adapter.freshData(this.info);
            stopLoading();
        }
    }

    /**
     * 提交设置项目修改
     */
    private void requestSettingValue(final SettingInfoBean info) {
        startLoading();
        // Sends the whole bean. On failure the server message is shown and the list is not
        // redrawn.
        HttpRequest.INSTANCE.post(HttpParams.setDeviceInfo(info), false, (code, result) -> {
            stopLoading();
            if (code != 0) {
                ToastUtil.show(mContext, result);
            } else {
                adapter.freshData(info);
            }
            return null;
        });
    }


    /**
     * 拍照/相册选择照片
     */
    private void setHendPicture() {//pop中设置点击选项
        popupWindowUtils.initPopupWindow(getString(R.string.taking_pictures), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes any earlier capture so the exists check in onActivityResult only passes
                // when the camera wrote a new photo.
                File captureFile = new File(Environment.getExternalStorageDirectory(),
                        "litefamily_header.png");
                if (captureFile.exists()) {
                    captureFile.delete();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT < 23) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.lorvatix.cnfamily", captureFile));
                }
                startActivityForResult(intent, PHOTO_GRAPH);
                popupWindowUtils.dismiss();
            }
        }, getString(R.string.select_from_the_phone_album), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The album result arrives as PICK, and its Uri goes straight to the crop step.
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(i, PICK);
                popupWindowUtils.dismiss();
            }
        }, getString(com.htstar.cnked.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowUtils.dismiss();
            }
        });
    }

    public void startPhotoZOOM(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop activity read a FileProvider content Uri coming from the camera path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a square crop scaled to 300 by 300 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // Creates the cache folder so the crop activity can write its output file there.
        new File(AppConstantUtil.CACHE_SAVE_PATH).mkdirs();
        intent.putExtra("output", Uri.parse("file:///" + AppConstantUtil.CACHE_SAVE_PATH + "litefamily_photo.png"));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, ZOOM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus stops delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        popupWindowUtils = null;
        info = null;
        showTimer = null;
        wheelMainDate = null;
    }
}
