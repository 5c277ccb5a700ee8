/*
 * Listens to posted status-bar notifications and forwards the text of those from five fixed app
 * packages to the bracelet through BraceletHelper. The RankingMap overload of onNotificationPosted
 * builds the package whitelist on first use. It takes the ticker text or, failing that, the title
 * and text pulled out by getNotiInfo. It then maps the package to a numeric app code and sends the
 * message. The removal callbacks and the one-argument post callback are empty, and
 * getActiveNotifications only delegates.
 */
package com.zenbeno.core.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenbeno.core.bracelet.BraceletHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

@SuppressLint("Registered")
public class NotifyService extends NotificationListenerService {

    private final static String PACKAGE_NAME_FB = "com.facebook.katana";

    private final static String PACKAGE_NAME_FB_LITE = "com.facebook.lite";

    private final static String PACKAGE_NAME_WX = "com.tencent.mm";

    private final static String PACKAGE_NAME_QQ = "com.tencent.mobileqq";

    private final static String PACKAGE_NAME_MESSAGE = "com.facebook.orca";

    /**
     * Whitelist of package names, filled lazily on the first posted notification; the set gives
     * constant-time lookups and ignores duplicates.
     */
    HashSet<String> packageList = new HashSet<>();

    /**
     * Stays empty because the overload with a RankingMap does the work and does not call super, so
     * nothing reaches this one through it.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        // A size of zero means the set is not yet filled; nothing removes from it, so it is filled
        // once per service instance.
        if (packageList.size() == 0) {
            packageList.add(PACKAGE_NAME_FB);
            packageList.add(PACKAGE_NAME_FB_LITE);
            packageList.add(PACKAGE_NAME_WX);
            packageList.add(PACKAGE_NAME_QQ);
            packageList.add(PACKAGE_NAME_MESSAGE);
        }
        String packageName = sbn.getPackageName();
        // Notifications from any other package are dropped before any text is read.
        if (!packageList.contains(packageName)) {
            return;
        }

        String message = null;

        if (sbn.getNotification().tickerText != null) {
            message = sbn.getNotification().tickerText.toString();
        }
        // Falls back to reading the content view when there is no ticker text. A missing title or
        // text is left empty, for example "title:"; with neither, ":" is dropped below.
        if (message == null) {
            Map<String, Object> map = getNotiInfo(sbn.getNotification());
            if (map != null) {
                message = Objects.toString(map.get("title"), "") + ":" + Objects.toString(map.get("text"), "");
            }
        }
        if (message == null || message.length() == 1) {
            return;
        }
        // Sets the app code sent to the bracelet: 4 for the first three packages tested, 3 and 2
        // for the next two. Every whitelisted package matches one branch, so -1 is never sent.
        int code = -1;
        if (TextUtils.equals(PACKAGE_NAME_FB, packageName) || TextUtils.equals(PACKAGE_NAME_FB_LITE, packageName) || TextUtils.equals(PACKAGE_NAME_MESSAGE, packageName)) {
            code = 4;
        } else if (TextUtils.equals(PACKAGE_NAME_QQ, packageName)) {
            code = 3;
        } else if (TextUtils.equals(PACKAGE_NAME_WX, packageName)) {
            code = 2;
        }
        BraceletHelper.INSTANCE.sendMessage(code, message, "");
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {

    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }

    /**
     * Reads the title and text of a notification from its content view's
     * {@code mActions} through reflection, or from its extras when it has no content view.
     */
    private Map<String, Object> getNotiInfo(Notification notification) {

        // Returns null for a null notification and also when reflection throws; the caller then
        // has no message and sends nothing.
        if (notification == null) {
            return null;
        }

        RemoteViews views = notification.contentView;
        // Without a content view, the title and text come from the extras; either may be null, and
        // the caller turns a null into an empty string.
        if (views == null) {
            Map<String, Object> text = new HashMap<String, Object>();
            text.put("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            text.put("text", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            return text;
        }
        Class secretClass = views.getClass();

        try {
            Map<String, Object> text = new HashMap<String, Object>();

            // Searches only fields declared on the view's runtime class, so if mActions is not
            // declared there, the map comes back empty.
            Field outerFields[] = secretClass.getDeclaredFields();
            for (int i = 0; i < outerFields.length; i++) {
                if (!outerFields[i].getName().equals("mActions")) continue;

                outerFields[i].setAccessible(true);

                @SuppressWarnings("unchecked")
                ArrayList<Object> actions = (ArrayList<Object>)
                        outerFields[i].get(views);
                // Numbers text actions in order: the first becomes title, the second text, and
                // later ones go under their index, so a third text action is stored under key "2".
                int textIndex = 0;
                Iterator<Object> iterator = actions.iterator();
                while (iterator.hasNext()) {
                    Object action = iterator.next();

                    // Reads the fields named value and type declared on each action's own class;
                    // an action without a type field is skipped.
                    Field innerFields[] = action.getClass().getDeclaredFields();

                    Object value = null;
                    Integer type = null;
                    for (Field field : innerFields) {
                        field.setAccessible(true);
                        if (field.getName().equals("value")) {
                            value = field.get(action);
                        } else if (field.getName().equals("type")) {
                            type = field.getInt(action);
                        }
                    }

                    if (type == null) {
                        continue;
                    }

                    // Only actions whose type is 9 or 10 count as text; other types do not advance
                    // textIndex.
                    if ((type == 9 || type == 10)) {
                        if (textIndex == 0) {
                            // A null value is stored as an empty string for title and text, but as
                            // null for later entries.
                            text.put("title", value != null ? value.toString() : "");
                        } else if (textIndex == 1) {
                            text.put("text", value != null ? value.toString() : "");
                        } else {

                            text.put(Integer.toString(textIndex), value != null ? value.toString
                                    () : null);
                        }

                        textIndex++;
                    }
                }
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
