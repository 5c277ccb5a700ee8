/*
 * Hosts a navigation graph in the fragment container and runs a permission check on start; if
 * permission is refused, the screen closes.
 */
package com.pelreren.litefamily.ui.activity.function;

import android.view.View;

import androidx.navigation.Navigation;

import com.pelreren.litefamily.ui.base.NewBaseActivity;
import com.htstar.cnked.R;
import com.zenbeno.core.bean.EventInfo;
import com.zenbeno.core.util.Utils;
import com.zenberix.RequestPermission;
import com.zenberix.RequestPermissionCallback;

import io.rong.eventbus.EventBus;

public class QrcodeActivity extends NewBaseActivity implements RequestPermissionCallback {


    @Override
    public int setContentViewId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void initView() {
        findViewById(R.id.base_image_back).setOnClickListener(v -> {
            // Back steps up the navigation stack and finishes the activity only when there is
            // nothing left to go up to.
            if (!Navigation.findNavController(this, R.id.fragment).navigateUp())
                finish();
        });
        updateTitle("", com.zenbeno.core.R.color.color_1C18A3);
        RequestPermission.create(this, this).checkPermissionsUtil();
    }

    @Override
    public void onPermissionSuccess(boolean isGrant) {
        if (!isGrant) finish();
    }

    @Override
    protected void onDestroy() {
        // If no device is bound when leaving, an EventInfo with 0 is posted on the EventBus before
        // the base teardown.
        if (!Utils.isBindKed())
            EventBus.getDefault().post(new EventInfo(0));
        super.onDestroy();
    }
}
