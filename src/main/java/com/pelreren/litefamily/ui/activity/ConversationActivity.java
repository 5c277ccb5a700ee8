/*
 * Shows a RongIM conversation screen whose type and target come from the URI of the launching
 * intent. initData reads the URI's targetId query parameter and its last path segment, which is
 * upper-cased into a ConversationType. It then starts a group-member request and, depending on the
 * current connection status, either points the layout's ConversationFragment at a rebuilt rong URI
 * or calls ChatUtil.connect. The member response is parsed with Gson, and each member is pushed
 * into RongIM's user-info cache with a chosen display name and portrait. The two fields hold the
 * parsed conversation and are cleared in onDestroy.
 */
package com.pelreren.litefamily.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelreren.util.ChatUtil;
import com.htstar.cnked.R;
import com.zenbeno.core.base.BaseActivity;
import com.zenbeno.core.bean.UserInfo;
import com.zenbeno.core.http.HttpParams;
import com.zenbeno.core.http.HttpRequest;
import com.zenbeno.core.util.Utils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Locale;

public class ConversationActivity extends BaseActivity {


    /**
     * Both fields are filled by getIntentDate and then read by isReconnect when it enters the
     * fragment, so getIntentDate has to run first.
     */
    private Conversation.ConversationType mConversationType;
    private String mTargetId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
    }

    @Override
    public void initView() {
        super.initView();
        super.showBaseTitle(getString(com.zenbeno.core.R.string.chat_title));

    }


    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // The order matters because isReconnect passes the two fields that getIntentDate fills on
        // to enterFragment.
        getIntentDate(intent);
        isReconnect(intent);
    }

    private void getIntentDate(Intent intent) {

        mTargetId = intent.getData().getQueryParameter("targetId");
        // The last path segment names the type and is upper-cased for valueOf. A segment that
        // matches no constant makes valueOf throw IllegalArgumentException.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        getGroupUsers();
    }

    @SuppressLint("DefaultLocale")
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

        // The fragment is looked up by its id in the layout set in onCreate, not added here.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        fragment.setUri(uri);
    }

    private void isReconnect(Intent intent) {

        if (intent == null) return;

        Uri intentData = intent.getData();
        RongIMClient.ConnectionStatusListener.ConnectionStatus current = RongIM.getInstance().getCurrentConnectionStatus();
        // Only rong-scheme URIs are handled. A status value of 0 goes straight to the fragment,
        // while any other status, or a null one, calls ChatUtil.connect and leaves the fragment
        // unset here.
        if (intentData != null && intentData.getScheme().equals("rong")) {
            if (current != null && current.getValue() == 0) {
                enterFragment(mConversationType, mTargetId);
            } else {
                ChatUtil.connect(getApplicationInfo(), getApplicationContext());
            }
        }
    }

    private void getGroupUsers() {
        startLoading();
        // Asks for the users of the group keyed by Utils.getUniqueCode(). The callback returns
        // null as the lambda's required value, and a non-zero code skips the cache refresh.
        HttpRequest.INSTANCE.post(HttpParams.getGroupUser(Utils.getUniqueCode()), false, (code, data) -> {
            // stopLoading runs before the code check, so the loading indicator closes on failure
            // too.
            stopLoading();
            if (code == 0) {
                List<UserInfo> mUserInfos = new Gson().fromJson(data, new TypeToken<List<UserInfo>>() {
                }.getType());
                if (mUserInfos != null) {
                    String name;
                    Uri portraitUri = null;
                    for (int i = 0; i < mUserInfos.size(); i++) {
                        UserInfo userInfo = mUserInfos.get(i);
                        String mPortrait = userInfo.getPortrait();
                        // The display name falls back from remark to nickname to name. Only null
                        // moves on to the next choice, so an empty remark is still used.
                        if (userInfo.getRemark() != null) {
                            name = userInfo.getRemark();
                        } else if (userInfo.getNickname() != null) {
                            name = userInfo.getNickname();
                        } else {
                            name = userInfo.getName();
                        }
                        // The member whose name equals the unique code takes its portrait from
                        // Utils.getPhotoUrl() instead of the server value. Every branch reassigns
                        // portraitUri, so no member keeps the previous member's picture.
                        if (TextUtils.equals(userInfo.getName(), Utils.getUniqueCode())) {
                            if (!TextUtils.isEmpty(Utils.getPhotoUrl())) {
                                portraitUri = Uri.parse(Utils.getPhotoUrl());
                            } else {
                                portraitUri = null;
                            }
                        } else {
                            if (!TextUtils.isEmpty(mPortrait))
                                portraitUri = Uri.parse(mPortrait);
                            else
                                portraitUri = null;
                        }
                        // The RongIM user id is the member's name field, the same value compared
                        // with the unique code above.
                        RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(userInfo.getName(), name, portraitUri));
                    }
                }
            }
            return null;
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTargetId = null;
        mConversationType = null;
    }
}
