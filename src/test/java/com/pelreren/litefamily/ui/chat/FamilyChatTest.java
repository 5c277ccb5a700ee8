/*
 * Checks family group chat and alert pushes against a local backend loaded from a chat seed. Each
 * test signs in with the group serial and chat tokens, then waits until the chat client's
 * connection status value is 0. Messages from another member are posted at the backend's admin
 * chat path and pulled in by one client poll. One test follows a message through the unread count,
 * the conversation screen and a typed reply that the server records; the other sends a JSON alert
 * body and expects one notification.
 */
package com.pelreren.litefamily.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.htstar.cnked.RoboTestBase;
import com.pelreren.litefamily.ui.activity.ConversationActivity;
import com.pelreren.util.ChatUtil;
import com.zenbeno.core.bean.LoginBean;
import com.zenbeno.core.util.SharedPreferencesUtils;
import com.zenbeno.core.util.Utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Family group chat and alert push, against the backend replacement; the unread count is
 * read by a test observer.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyChatTest extends RoboTestBase {
    private static final String GROUP = "KED700001";
    private Application app;

    @Before
    public void signIn() throws Exception {
        backend.BackendServer.start("src/test/resources/chat-seed.json");
        app = RuntimeEnvironment.getApplication();
        // What the manifest's FacebookInitProvider does before the app starts on a device.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // The login uses the group id as the device serial, and the reply is later expected on the
        // server under that same id.
        SharedPreferencesUtils.INSTANCE.saveLoginInfo(new Gson().fromJson("{kedDeviceSn: '" + GROUP
                + "', rongToken: 'rong-ann', userLoginToken: 'session-ann', steps: 0, isExist: '1'}", LoginBean.class));
        ChatUtil.connect(app.getApplicationInfo(), app);
        // Tests start only after the connection status value reads 0.
        waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus().getValue() == 0);
    }

    @After
    public void signOut() {
        // Ends the chat session that signIn opened.
        RongIM.getInstance().logout();
    }

    @Test
    public void memberMessageIsCountedShownAndAnswered() throws Exception {
        // A one-slot array lets the lambda write the count; -1 means no callback yet, so the later
        // 1 proves the observer fired.
        int[] unread = {-1};
        RongIM.getInstance().addUnReadMessageCountChangedObserver(count -> unread[0] = count, Conversation.ConversationType.GROUP);
        memberSays("Dinner at 7?");
        assertEquals(1, unread[0]);

        // The chat start only records an intent, which is then used to build the conversation
        // screen.
        RongIM.getInstance().startGroupChat(app, Utils.getUniqueCode(), "Family chat");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        View conversation = activity.getSupportFragmentManager().findFragmentById(com.htstar.cnked.R.id.conversation).requireView();
        // the sender's name is the remark getGroupUser gives for member-bob
        waitFor(() -> texts(conversation).contains("Son: Dinner at 7?"));
        // Opening the conversation brings the unread count back to 0.
        assertEquals(0, unread[0]);

        ((EditText) find(conversation, EditText.class)).setText("Yes, see you");
        // find returns the first Button in depth-first order, and that button is used as the send
        // control.
        find(conversation, Button.class).performClick();
        waitFor(() -> texts(conversation).contains("Ann: Yes, see you"));
        // The server records the reply with the signed-in group id as sender.
        assertTrue(get("/im/messages?groupId=" + GROUP).contains("\"senderId\":\"" + GROUP + "\",\"text\":\"Yes, see you\""));
    }

    @Test
    public void alertPushBecomesNotification() throws Exception {
        // The member's text is itself a JSON alert with msgType 4; the single notification it
        // yields uses channel 4 and shows the title as its content text.
        memberSays("{\"title\":\"Ann pressed SOS\",\"msgType\":4,\"equipId\":\"" + GROUP + "\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("4", shown.get(0).getChannelId());
        assertEquals("Ann pressed SOS", shadowOf(shown.get(0)).getContentText());
    }

    /** A family member's message posted at the server's admin path, then one poll of the app. */
    private void memberSays(String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.BackendServer.PUBLIC_API + "/admin/chat").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        JsonObject o = new JsonObject();
        o.addProperty("groupId", GROUP);
        o.addProperty("senderId", "member-bob");
        o.addProperty("text", text);
        try (OutputStream out = c.getOutputStream()) {
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A reply without code 0 fails here; an HTTP error status makes getInputStream throw
        // instead.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
        // One poll fetches the posted message, and idling delivers its callbacks, so the
        // assertions right after see the result.
        RongIMClient.getInstance().poll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String path) throws Exception {
        return new String(new URL(backend.BackendServer.PUBLIC_API + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Waits up to 15 seconds, sleeping 25 ms and then idling the main looper each round; the
     * closing assertTrue checks again, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Collects every TextView's text in pre-order, including editable fields and buttons, since
     * they are TextViews too.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns the first view of the type in depth-first order, the root included, or null if there
     * is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
