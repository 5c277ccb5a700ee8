package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat SDK's UI kit entry (RongCloud IMKit, io.rong.imkit.RongIM), which cannot
 * be had here. On top of the IM client stand-in ({@link RongIMClient}) it keeps the user info
 * cache and providers, the unread counts and their observers, text drafts, and opens the app's
 * conversation screen through the rong://package/conversation/group?targetId=... intent.
 * Everything but connect runs on the main thread.
 */
public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    // Kept for group names; the plain conversation view shows none.
    private static GroupInfoProvider groupInfoProvider;

    private OnSendMessageListener sendListener;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private final Map<IUnReadMessageObserver, List<Conversation.ConversationType>> unreadObservers = new HashMap<>();
    private final Map<String, String> drafts = new HashMap<>();
    // The conversation on screen: its messages are read as they arrive.
    private String openTargetId;

    private RongIM() {
        RongIMClient.getInstance().addOnReceiveMessageListener((message, left) -> {
            if (!message.getTargetId().equals(openTargetId)) {
                Integer count = unreadCounts.get(message.getTargetId());
                unreadCounts.put(message.getTargetId(), count == null ? 1 : count + 1);
                notifyUnreadObservers();
            }
            return false;
        });
    }

    /** The replacement server needs no app key; the kit is ready once loaded. */
    public static void init(Context context, String appKey) {
        getInstance();
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, int timeLimit, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, timeLimit, callback);
    }

    /** The app's listener for the messages of other users (one at a time). */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient client = RongIMClient.getInstance();
        if (receiveListener != null) client.removeOnReceiveMessageListener(receiveListener);
        receiveListener = listener;
        client.addOnReceiveMessageListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCache) {
        userInfoProvider = provider;
        cacheUserInfo = isCache;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCache) {
        groupInfoProvider = provider;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    /** The conversation view shows no unread-messages jump icon; kept as a setting only. */
    public void enableUnreadMessageIcon(boolean enable) {
    }

    /** The conversation view has no voice messages; kept as a setting only. */
    public void setMaxVoiceDurationg(int seconds) {
    }

    /** The conversation view shows no new-message icon; kept as a setting only. */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(targetId);
        callback.onSuccess(true);
    }

    public String getTextMessageDraft(String targetId) {
        return drafts.get(targetId);
    }

    public void saveTextMessageDraft(String targetId, String text) {
        if (text.isEmpty()) drafts.remove(targetId);
        else drafts.put(targetId, text);
    }

    public void clearTextMessageDraft(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        drafts.remove(targetId);
        callback.onSuccess(true);
    }

    /** Replaces the cached name and portrait of a user; open conversations show them at once. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        RongIMClient.getInstance().notifyChanged();
    }

    /** From the cache, else from the provider (cached if the provider was set so); may be null. */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) userInfoCache.put(userId, info);
        }
        return info;
    }

    /** Opens the app's conversation screen (its manifest filter takes the rong:// VIEW intent). */
    public void startGroupChat(Context context, String targetGroupId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName())
                .appendQueryParameter("targetId", targetGroupId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Sends a text typed in a conversation, through the app's send listener. */
    public void sendTextMessage(String targetId, String text) {
        Message message = new Message(0, Conversation.ConversationType.GROUP, targetId,
                RongIMClient.getInstance().getCurrentUserId(), text, System.currentTimeMillis());
        if (sendListener != null && (message = sendListener.onSend(message)) == null) return;
        RongIMClient.getInstance().sendMessage(targetId, message.getContent(), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message sent) {
                if (sendListener != null) sendListener.onSent(sent, null);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (sendListener != null) sendListener.onSent(null, errorCode);
            }
        });
    }

    /** Marks a conversation as on screen (its unread count drops to 0) or none (null). */
    public void setOpenConversation(String targetId) {
        openTargetId = targetId;
        if (targetId != null && unreadCounts.remove(targetId) != null) notifyUnreadObservers();
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        unreadObservers.put(observer, Arrays.asList(types));
        observer.onCountChanged(unreadCount());
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        unreadObservers.remove(observer);
    }

    // All conversations are group conversations, so every observer gets the total.
    private int unreadCount() {
        int total = 0;
        for (int count : unreadCounts.values()) total += count;
        return total;
    }

    private void notifyUnreadObservers() {
        for (IUnReadMessageObserver observer : unreadObservers.keySet().toArray(new IUnReadMessageObserver[0])) {
            if (unreadObservers.get(observer).contains(Conversation.ConversationType.GROUP)) observer.onCountChanged(unreadCount());
        }
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /** The app's hooks around sending: onSend may change the message or return null to drop it. */
    public interface OnSendMessageListener {
        Message onSend(Message message);

        /** After sending: the stored message, or null with the error. */
        void onSent(Message message, RongIMClient.ErrorCode errorCode);
    }
}
