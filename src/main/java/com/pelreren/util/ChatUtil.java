/*
 * Wraps the Rong IM SDK calls used for chat: registering the receive and send listeners,
 * connecting with the token kept in SharedPreferencesUtils, and clearing a group conversation's
 * messages or draft. connect only proceeds in the process whose name equals the package name, and
 * connectRongYun then skips the attempt when the connection status value is 0. Every result
 * arrives through asynchronous callbacks that only log, so callers get no success or failure
 * signal back.
 */
package com.pelreren.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.pelreren.litefamily.ui.chat.listener.MyReceiveMessageListener;
import com.pelreren.litefamily.ui.chat.listener.MySendMessageListener;
import com.zenbeno.core.util.LogUtil;
import com.zenbeno.core.util.SharedPreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ChatUtil {
    /**
     * Each call replaces both listeners: the receive listener is set statically on RongIM, and the
     * send listener on its shared instance.
     */
    public static void initerListener() {
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
    }

    /*
     * 仅在主进程中连接融云
     */
    public static void connect(ApplicationInfo appInfo, Context context) {
        // A secondary process of the app reports a different process name, so calling this from
        // one does nothing.
        if (appInfo.packageName.equals(SystemUtils.getCurProcessName(context))) {
            connectRongYun();
        }
    }


    private static void connectRongYun() {
        // 已连接则不再重复连接
        if (RongIM.getInstance().getCurrentConnectionStatus().getValue() == 0) {
            return;
        }
        RongIM.connect(SharedPreferencesUtils.INSTANCE.getRongToken(), 20, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtil.e("连接成功=" + userId);

                // These chat UI options are applied only after a successful connect, so a failed
                // connection leaves them untouched by this code.
                RongIM.getInstance().enableUnreadMessageIcon(true);
                RongIM.getInstance().setMaxVoiceDurationg(30);
                RongIM.getInstance().enableNewComingMessageIcon(true);
                RongIM.getInstance().enableUnreadMessageIcon(true);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                LogUtil.e("融云连接onError" + errorCode.getValue());
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                LogUtil.e("融云数据库状态=" + status.getValue());
            }
        });
    }

    //清除消息
    public static void clearChatMessage(String group_id) {
        // Only the GROUP conversation with this id is cleared; the Boolean result and any error
        // code are just logged.
        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, group_id, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                LogUtil.e("清除消息成功==" + aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.e("清除消息失败==" + errorCode);
            }
        });
    }

    //清除消息草稿
    public static void clearMessageDrag(String group_id) {
        // Both callbacks are empty, so a failed draft clear goes unnoticed.
        RongIM.getInstance().clearTextMessageDraft(Conversation.ConversationType.GROUP, group_id, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }


}
