/*
 * Covers push notifications end to end: the messaging service stores messages from the
 * Notification topic in the local database, the dashboard badge shows how many there are, the list
 * screen displays them, and a menu action deletes them. setUp initialises Firebase, signs in,
 * empties the notification table through the DAO and builds the service with Robolectric. Messages
 * are then delivered by calling onMessageReceived directly with a bundle-built RemoteMessage.
 */
package com.belretia.zpluskeygen.activity;

import static com.belretia.zpluskeygen.activity.EmiTest.count;
import static com.belretia.zpluskeygen.activity.EmiTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.TestHost;
import com.belretia.zpluskeygen.db.DatabaseClient;
import com.belretia.zpluskeygen.db.notification.NotificationDAO;
import com.belretia.zpluskeygen.service.NotificationService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Receiving, badge, list, delete all. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationDAO dao;
    private NotificationService service;

    @Before
    public void setUp() {
        TestHost.start();
        TestHost.reset();
        TestHost.clearPrefs();
        TestHost.initFirebase();
        TestHost.signIn();
        dao = DatabaseClient.getInstance(app).getAppDatabase().notificationDAO();
        // The table is emptied so each test's counts start at zero.
        dao.deleteNotification();
        // setupService runs the service's onCreate, so onMessageReceived can be called on it
        // directly.
        service = Robolectric.setupService(NotificationService.class);
    }

    /** A message as FCM hands it over: sender and data keys in one bundle. */
    private void receive(String from, String title, String body) {
        // The "from" key carries the topic the service filters on, and title and body are the data
        // the list shows.
        Bundle b = new Bundle();
        b.putString("from", from);
        b.putString("title", title);
        b.putString("body", body);
        service.onMessageReceived(new RemoteMessage(b));
    }

    @Test
    public void receivedTopicMessageRaisesBadgeUntilListed() {
        receive("/topics/Notification", "EMI reminder", "Collect dues today");
        // A message from another topic is dropped, so only one is counted.
        receive("/topics/Other", "Not ours", "Ignored");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = main.get().findViewById(R.id.notification_bag);
        assertEquals("1", badge.getText().toString());

        main.get().findViewById(R.id.notification_keygen).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The dashboard is paused while the list is on top, so resuming it later triggers its
        // badge refresh.
        main.pause();
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        RecyclerView rv = list.findViewById(R.id.NotificationRV);
        assertEquals(1, count(rv));
        assertEquals("EMI reminder", text(rv, 0, R.id.NotificationTitle));
        assertEquals("Collect dues today", text(rv, 0, R.id.NotificationBody));

        main.resume();
        // After the list has been opened, the badge recount on resume reads 0.
        assertEquals("0", badge.getText().toString());
    }

    @Test
    public void deleteAllEmptiesListAndTable() {
        receive("/topics/Notification", "First", "one");
        receive("/topics/Notification", "Second", "two");
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class)).setup().get();
        RecyclerView rv = list.findViewById(R.id.NotificationRV);
        assertEquals(2, count(rv));
        // Newest first, so the second message is at the top.
        assertEquals("Second", text(rv, 0, R.id.NotificationTitle));

        // The delete menu action clears both the adapter and the table.
        shadowOf(list).clickMenuItem(R.id.menu_delete);
        assertEquals(0, count(rv));
        assertTrue(dao.getAllNotification().isEmpty());
    }
}
