/*
 * Send listener for the RongIM kit: it passes each outgoing message through unchanged and logs the
 * error code when a send fails.
 */
package com.pelreren.litefamily.ui.chat.listener;

import com.zenbeno.core.util.LogUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Sends every typed message unchanged and logs a failed send.
 */
public class MySendMessageListener implements RongIM.OnSendMessageListener {

    @Override
    public Message onSend(Message message) {
        return message;
    }

    @Override
    public void onSent(Message message, RongIMClient.ErrorCode errorCode) {
        // A null error code is taken as a successful send.
        if (errorCode != null) LogUtil.e("send failed=" + errorCode);
    }
}
