/*
 * Lists notifications stored in the local database and lets the user delete them all. onCreate
 * sets up the RecyclerView, and NotificationList loads every row synchronously, then shows either
 * the list or the empty-state text. The delete item is inflated only when the list holds entries.
 * The adapter is also created only for a non-empty list, so it exists whenever delete can be
 * chosen. After a load or a delete, invalidateOptionsMenu makes Android call onCreateOptionsMenu
 * again so the menu matches the list.
 */
package com.belretia.zpluskeygen.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.adapter.NotificationAdapter;
import com.belretia.zpluskeygen.db.DatabaseClient;
import com.belretia.zpluskeygen.db.notification.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    private RecyclerView NotificationRV;
    private NotificationAdapter notificationAdapter;
    private ArrayList<Notification> notifications = new ArrayList<>();
    private TextView NoNotificationList;
    private ImageView GIF;
    private LinearLayoutManager layoutManager;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // BLOCK SCREENSHOTS AND SCREEN RECORDING
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GIF = findViewById(R.id.GIF);
        Glide.with(this).asGif().load(R.drawable.background_gif).into(GIF);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.AppNotification));
        // IDENTIFYING VIEW
        NotificationRV = findViewById(R.id.NotificationRV);
        NoNotificationList = findViewById(R.id.NoNotificationList);
        // LINEAR LAYOUT MANAGER
        layoutManager = new LinearLayoutManager(this);
        NotificationRV.setLayoutManager(layoutManager);
        // Tells the RecyclerView that its own size does not change with adapter content, so item
        // changes need no full relayout.
        NotificationRV.setHasFixedSize(true);
        NotificationList();
    }
        @Override
        public boolean onCreateOptionsMenu (Menu menu){
        // With an empty list, returning true without inflating leaves the menu with no delete
        // item.
        if (notifications != null && notifications.size() > 0) {
            getMenuInflater().inflate(R.menu.notification_menu, menu);
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_bottom);
        } else if (item.getItemId() == R.id.menu_delete) {
            try {
                // The table is cleared before the in-memory list, so if the DAO call throws, the
                // catch leaves the list and screen as they were.
                DatabaseClient.getInstance(NotificationActivity.this).getAppDatabase().notificationDAO().deleteNotification();
                // The size is captured before clear because notifyItemRangeRemoved needs the count
                // of removed rows; for 5 rows the range starts at 0 with count 5.
                int size = notifications.size();
                notifications.clear();
                notificationAdapter.notifyItemRangeRemoved(0, size);
                NotificationRV.setVisibility(View.GONE);
                NoNotificationList.setVisibility(View.VISIBLE);
                // Rebuilds the menu, and with the list now empty the delete item disappears.
                invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both handled items still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private void NotificationList() {
        try {
            // GET THE DATA FROM DATABASE
            List<Notification> notification = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().notificationDAO().getAllNotification();
            // A null or empty result and any database exception below lead to the same state:
            // hidden list, visible empty text, menu without delete.
            if (notification != null && notification.size() > 0) {
                notifications.addAll(notification);
                notificationAdapter = new NotificationAdapter(this, notifications);
                NotificationRV.setAdapter(notificationAdapter);
                NotificationRV.setVisibility(View.VISIBLE);
                NoNotificationList.setVisibility(View.GONE);
                invalidateOptionsMenu();
            } else {
                invalidateOptionsMenu();
                NotificationRV.setVisibility(View.GONE);
                NoNotificationList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            invalidateOptionsMenu();
            NotificationRV.setVisibility(View.GONE);
            NoNotificationList.setVisibility(View.VISIBLE);
        }
    }
}
