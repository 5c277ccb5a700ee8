/*
 * Shows a system notification for push payloads: notify parses the JSON extras into a
 * PushAlarmInfo and, only when msgType is 4, hands it to lifamilyAlarm, which builds and posts the
 * notification. The constructor fetches the NotificationManager and, on API 26 and above,
 * registers channel "4". lifamilyAlarm posts to that same channel id, so an instance must be
 * constructed before it notifies. The shared Random supplies both the PendingIntent request code
 * and the notification id, so each alert normally gets its own slot instead of replacing the
 * previous one.
 */
package com.pelreren.litefamily.ui.chat.listener;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelreren.litefamily.app.LiteFamilyApplication;
import com.htstar.cnked.R;
import com.zenbeno.core.bean.PushAlarmInfo;
import com.zenbeno.core.util.LogUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationUtil {
    /**
     * Set from the application singleton by the field initializer, which runs before the
     * constructor body, so it is already available when the constructor asks for the notification
     * service.
     */
    private Context context = LiteFamilyApplication.Companion.getInstance();

    private NotificationManager notificationManager;

    /**
     * Seeded with the current time and shared by all instances; each posted notification draws two
     * values from it.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    @TargetApi(26)
    public PushNotificationUtil() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // The id "4" must match the one given to the builder in lifamilyAlarm, or the
            // notification is not shown on API 26 and above.
            NotificationChannel channel = new NotificationChannel("4", "提醒", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void notify(String extras) {
        PushAlarmInfo info = new PushAlarmInfo();

            // A missing title, msgType or equipId key makes get throw JSONException, as does
            // malformed JSON; both are caught below, and nothing is shown for that payload.
            try {
                JSONObject jsonObject = new JSONObject(extras);
                info.title = (String) jsonObject.get("title");
                info.msgType = (Integer) jsonObject.get("msgType");
                info.equipId = (String) jsonObject.get("equipId");

                LogUtil.e("push==" + info);
                LogUtil.e("msgType==" + info.msgType);
                if (4 == info.msgType) {
                    lifamilyAlarm(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    @SuppressLint("WrongConstant")
    private void lifamilyAlarm(PushAlarmInfo info) {
        String content = info.title;
        NotificationCompat.Builder builder;
        // Channels do not exist below API 26, so the builder is created without a channel id.
        if (Build.VERSION.SDK_INT < 26) {
            builder = new NotificationCompat.Builder(context);
        } else {
            builder = new NotificationCompat.Builder(context, "4");
        }
        builder.setSmallIcon(R.mipmap.logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));

        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        Intent notificationIntent = new Intent();
        notificationIntent.setFlags(Notification.FLAG_AUTO_CANCEL);
        // A random request code together with FLAG_CANCEL_CURRENT keeps each notification's
        // PendingIntent separate, and FLAG_IMMUTABLE stops a fill-in intent passed to send from
        // altering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, random.nextInt(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notificationManager.notify(random.nextInt(), notification);
    }
}
