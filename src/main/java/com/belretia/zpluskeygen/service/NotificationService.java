/*
 * Handles each incoming FCM message. It drops messages that did not come from the Notification
 * topic, takes title and body from the notification payload when there is one and otherwise from
 * the data map, stamps the local time, and inserts an unread row through the singleton Room
 * database.
 */
package com.belretia.zpluskeygen.service;

import androidx.annotation.NonNull;

import com.belretia.zpluskeygen.db.DatabaseClient;
import com.belretia.zpluskeygen.db.notification.Notification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives the push messages of the "Notification" topic the dashboard subscribes to and keeps each
 * one as an unread row for the badge and the notification list.
 */
public class NotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // For a topic message getFrom returns /topics/<name>, so direct sends and messages from
        // other topics are ignored.
        if (!"/topics/Notification".equals(remoteMessage.getFrom())) {
            return;
        }
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        // When a notification payload is present, its values replace the data values even if its
        // title or body is null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        Notification notification = new Notification();
        notification.setTitle(title);
        notification.setBody(body);
        // The hh and a fields give 12-hour time, so 14:05 is stored as 02:05 PM; the text uses the
        // default locale and is only shown, never sorted.
        notification.setDate(new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault()).format(new Date()));
        notification.setRead(false);
        // FCM calls this method on a background thread, so the synchronous insert does not depend
        // on allowMainThreadQueries.
        DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().notificationDAO().insert(notification);
    }
}
