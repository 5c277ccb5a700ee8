package com.pelreren.litefamily.ui.chat.listener;

import com.zenbeno.core.util.LogUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Gets the family group's messages from other users. An alert push comes as a message whose text
 * is the push extras JSON ({title, msgType, equipId}); PushNotificationUtil shows it as a
 * notification when msgType is 4.
 */
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    @Override
    public boolean onReceived(Message message, int left) {
        LogUtil.e("received from " + message.getSenderUserId() + "=" + message.getContent());
        if (message.getContent().startsWith("{")) {
            new PushNotificationUtil().notify(message.getContent());
        }
        return false;
    }
}
