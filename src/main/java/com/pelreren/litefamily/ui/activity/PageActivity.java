/*
 * Splash screen that shows the app version, checks permissions, offers to open GPS, then routes to
 * the main or login screen. After the permission callback, disabled GPS brings up a dialog. Its
 * cancel button continues at once, while its confirm button opens location settings and continues
 * in onRestart through isSettingGps. performIntent waits, then either opens the privacy policy
 * screen for a result or goes straight to intentFunction, which tries auto-login when stored
 * server info and a token exist. EventBus codes 1005 and 1006 close the screen, and onDestroy
 * unregisters and drops delayed work that has not yet run.
 */
package com.pelreren.litefamily.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelreren.litefamily.login.LoginActivity;
import com.pelreren.litefamily.ui.activity.function.PolicyDialogActivity;
import com.pelreren.util.RequestUtil;
import com.htstar.cnked.R;
import com.zenbeno.core.base.BaseActivity;
import com.zenbeno.core.bean.AreaItem;
import com.zenbeno.core.bean.EventInfo;
import com.zenbeno.core.util.AppSP;
import com.zenbeno.core.util.SharedPreferencesUtils;
import com.zenbeno.core.util.StartServiceUtil;
import com.zenbeno.core.util.Utils;
import com.zenberix.RequestPermission;
import com.zenberix.RequestPermissionCallback;

import io.rong.eventbus.EventBus;

public class PageActivity extends BaseActivity implements RequestPermissionCallback {

    /**
     * Set when the user is sent to location settings, so that onRestart continues routing once;
     * onRestart clears it before calling performIntent.
     */
    private boolean isSettingGps;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        super.hideTitleLayout();
        EventBus.getDefault().register(this);
        TextView version = findViewById(R.id.text_version);
        version.setText("V" + Utils.getVersionName(this));
        RequestPermission.create(this, this).checkPageActivityPermissions();
    }


    @Override
    public void onPermissionSuccess(boolean isAllAgreen) {
        // Only the GPS state decides between showing the dialog and continuing to performIntent.
        if (!StartServiceUtil.getSingleServiceUtil(PageActivity.this).isOpenGps(PageActivity.this)) {
            showAlertDialog(getString(R.string.open_gps), getString(com.zenbeno.core.R.string.go_setting_gps));
        } else {
            performIntent();
        }
    }

    private void showAlertDialog(String title, String message) {
        // The dialog is not cancelable, so the user must pick a button. Cancel routes on without
        // GPS; confirm opens location settings and leaves routing to onRestart.
        new AlertDialog.Builder(PageActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.permission_cancel), (dialog, which) -> {
                    dialog.dismiss();
                    performIntent();
                })
                .setPositiveButton(getString(R.string.permission_ensure), (dialog, which) -> {
                    dialog.dismiss();
                    isSettingGps = true;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fires on return from the settings screen. The flag guard keeps other restarts from
        // routing again.
        if (isSettingGps) {
            isSettingGps = false;
            performIntent();
        }
    }

    private void performIntent() {
        // Every route to the next screen waits 1500 ms on this screen's Handler (main looper);
        // onDestroy drops a wait still pending.
        handler.postDelayed(() -> {
            // When the privacy flag is set, the policy screen opens for a result with request code
            // 0x10, which onActivityResult matches. Otherwise routing goes on directly.
            if (AppSP.INSTANCE.isPrivacypolicy()) {
                startActivityForResult(new Intent(PageActivity.this, PolicyDialogActivity.class), 0x10);
            } else {
                intentFunction();
            }
        }, 1500); // 启动延迟
    }

    private void intentFunction() {
        // Auto-login is tried only when stored server info is present and the token is non-empty;
        // otherwise the user goes to login. The advertisement request is sent in both cases.
        AreaItem areaItem = SharedPreferencesUtils.INSTANCE.getServerInfo();
        String userToken = SharedPreferencesUtils.INSTANCE.getUserLoginToken();
        RequestUtil.getSingleRequest().requestAdvertisement();
        if (null != areaItem && !userToken.isEmpty()) {
            // Success opens MainActivity and failure opens LoginActivity. Either way this screen
            // finishes, and the callback returns null as its required value.
            RequestUtil.getSingleRequest().autoLogin(userToken, (isSuccess, message) -> {
                if (isSuccess) {
                    startActivity(new Intent(PageActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(PageActivity.this, LoginActivity.class));
                }
                finish();
                return null;
            });
        } else {
            startActivity(new Intent(PageActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the policy screen continues routing. Any other result finishes this
        // screen without routing.
        if (requestCode == 0x10) {
            if (resultCode == Activity.RESULT_OK) {
                intentFunction();
            } else {
                finish();
            }
        }
    }

    public void onEventMainThread(EventInfo event) {
        // Codes 1005 and 1006 close this screen, and other codes are ignored.
        if (event.eventCode == 1005 || event.eventCode == 1006) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(PageActivity.this);
        handler.removeCallbacksAndMessages(null);
    }
}
