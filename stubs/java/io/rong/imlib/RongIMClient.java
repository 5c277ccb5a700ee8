package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the chat SDK's IM client (RongCloud IMLib, io.rong.imlib.RongIMClient), which
 * cannot be had here. It talks to the backend replacement's IM paths
 * (http://gateway.example:10000/im/...): connect with the login's rongToken, send group text
 * messages, and, while connected, poll the server every few seconds for new messages. Messages
 * are kept in memory per group (the SDK's local store); messages of other users that arrive after
 * the connect go to the receive listeners. Listener calls happen on the main thread.
 */
public class RongIMClient {
    static final String SERVER = "http://gateway.example:10000";
    private static final long POLL_SECONDS = 3;
    private static final RongIMClient INSTANCE = new RongIMClient();

    private final OkHttpClient http = new OkHttpClient();
    // Touched on the main thread only.
    private final Map<String, List<Message>> messages = new HashMap<>();
    // Largest message id fetched per group; touched by poll() under its lock.
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile String userId;
    private volatile List<String> groups = new ArrayList<>();
    private ScheduledExecutorService poller;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** The chat user id of the connected account, or null. */
    public String getCurrentUserId() {
        return userId;
    }

    /**
     * Looks up the chat user of the token, loads the messages its groups already hold (they count
     * as read), then polls for new ones. The callback is answered on the main thread.
     */
    public void connect(final String token, final int timeLimitSeconds, final ConnectCallback callback) {
        status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
        new Thread(() -> {
            onMain(() -> callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS));
            ConnectionErrorCode error;
            try {
                HttpUrl url = HttpUrl.get(SERVER + "/im/user").newBuilder().addQueryParameter("token", token).build();
                JSONObject user = (JSONObject) call(new Request.Builder().url(url).build(), timeLimitSeconds);
                JSONArray groupIds = user.getJSONArray("groups");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < groupIds.length(); i++) list.add(groupIds.getString(i));
                synchronized (this) {
                    userId = user.getString("userId");
                    groups = list;
                    fetch(false);
                    status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                    if (poller == null) {
                        poller = Executors.newSingleThreadScheduledExecutor(task -> {
                            Thread t = new Thread(task, "rong-poll");
                            t.setDaemon(true);
                            return t;
                        });
                        poller.scheduleWithFixedDelay(this::pollQuietly, POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
                    }
                }
                final String id = userId;
                onMain(() -> callback.onSuccess(id));
                return;
            } catch (InterruptedIOException e) {
                error = ConnectionErrorCode.TIMEOUT;
            } catch (IOException e) {
                error = ConnectionErrorCode.NETWORK_UNAVAILABLE;
            } catch (ServerRefused | JSONException e) {
                error = ConnectionErrorCode.TOKEN_INCORRECT;
            }
            status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
            final ConnectionErrorCode code = error;
            onMain(() -> callback.onError(code));
        }, "rong-connect").start();
    }

    /** Disconnects: polling stops and the stored messages of the account are dropped. Main thread. */
    public synchronized void logout() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        userId = null;
        groups = new ArrayList<>();
        lastIds.clear();
        messages.clear();
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.remove(listener);
    }

    /** Runs (on the main thread) whenever the stored messages change. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    /** Tells the change listeners that what they show changed (messages or names). */
    public void notifyChanged() {
        for (Runnable r : changeListeners) r.run();
    }

    /** The stored messages of a group, oldest first. Main thread. */
    public List<Message> getMessages(String targetId) {
        List<Message> list = messages.get(targetId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Drops the stored messages of a group (the server keeps its copy). Main thread. */
    public void clearMessages(String targetId) {
        messages.remove(targetId);
        notifyChanged();
    }

    /** Sends a text to a group; the stored message is handed to the callback on the main thread. */
    public void sendMessage(final String targetId, final String text, final ResultCallback<Message> callback) {
        final String sender = userId;
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        new Thread(() -> {
            try {
                FormBody body = new FormBody.Builder().add("groupId", targetId).add("senderId", sender).add("text", text).build();
                JSONObject sent = (JSONObject) call(new Request.Builder().url(SERVER + "/im/send").post(body).build(), 20);
                final Message message = toMessage(sent);
                onMain(() -> {
                    store(message);
                    notifyChanged();
                    callback.onSuccess(message);
                });
            } catch (IOException | ServerRefused | JSONException e) {
                onMain(() -> callback.onError(ErrorCode.NETWORK_ERROR));
            }
        }, "rong-send").start();
    }

    /**
     * Asks the server once for new messages of the connected user's groups, on the calling thread
     * (the poller does this every few seconds); they are stored and handed to the listeners on
     * the main thread.
     */
    public synchronized void poll() throws IOException {
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) fetch(true);
    }

    private void pollQuietly() {
        try {
            poll();
        } catch (IOException e) {
            // The next tick tries again.
        }
    }

    private void fetch(final boolean notify) throws IOException {
        for (String groupId : groups) {
            int after = lastIds.containsKey(groupId) ? lastIds.get(groupId) : 0;
            HttpUrl url = HttpUrl.get(SERVER + "/im/messages").newBuilder()
                    .addQueryParameter("groupId", groupId).addQueryParameter("after", String.valueOf(after)).build();
            final List<Message> list = new ArrayList<>();
            try {
                JSONArray array = (JSONArray) call(new Request.Builder().url(url).build(), 20);
                for (int i = 0; i < array.length(); i++) list.add(toMessage(array.getJSONObject(i)));
            } catch (ServerRefused | JSONException e) {
                continue;
            }
            if (list.isEmpty()) continue;
            lastIds.put(groupId, list.get(list.size() - 1).getMessageId());
            final String me = userId;
            onMain(() -> {
                List<Message> received = new ArrayList<>();
                for (Message m : list) {
                    if (store(m) && notify && !m.getSenderUserId().equals(me)) received.add(m);
                }
                for (int i = 0; i < received.size(); i++) {
                    for (OnReceiveMessageListener l : receiveListeners) l.onReceived(received.get(i), received.size() - 1 - i);
                }
                notifyChanged();
            });
        }
    }

    /** Adds a message to its group unless it is stored already; true if added. */
    private boolean store(Message message) {
        List<Message> list = messages.get(message.getTargetId());
        if (list == null) messages.put(message.getTargetId(), list = new ArrayList<>());
        for (Message m : list) if (m.getMessageId() == message.getMessageId()) return false;
        list.add(message);
        return true;
    }

    // Looked up on each call: a test environment may replace the main looper.
    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static Message toMessage(JSONObject o) throws JSONException {
        return new Message(o.getInt("id"), Conversation.ConversationType.GROUP, o.getString("groupId"),
                o.getString("senderId"), o.getString("text"), o.getLong("sentTime"));
    }

    /** The "data" of the server's reply envelope; ServerRefused when its code is not 0. */
    private Object call(Request request, int timeLimitSeconds) throws IOException, ServerRefused, JSONException {
        OkHttpClient client = http.newBuilder().callTimeout(timeLimitSeconds, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(request).execute()) {
            JSONObject envelope = new JSONObject(response.body().string());
            if (envelope.getInt("code") != 0) throw new ServerRefused(envelope.optString("msg"));
            return envelope.get("data");
        }
    }

    private static class ServerRefused extends Exception {
        ServerRefused(String message) {
            super(message);
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ConnectionErrorCode {
        NETWORK_UNAVAILABLE(1), TOKEN_INCORRECT(2), TIMEOUT(3);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS(0), DATABASE_OPEN_ERROR(1);

        private final int value;

        DatabaseOpenStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ErrorCode {
        NOT_CONNECTED, NETWORK_ERROR
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED(0), CONNECTING(1), DISCONNECTED(2);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    public interface OnReceiveMessageListener {
        /** A message of another user; left = how many more of this batch follow. Main thread. */
        boolean onReceived(Message message, int left);
    }
}
