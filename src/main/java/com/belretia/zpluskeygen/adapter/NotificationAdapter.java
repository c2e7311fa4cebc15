/*
 * Shows stored notifications and marks the unread ones read as soon as the adapter is built. The
 * constructor collects the ids of entries whose isRead is false and passes them in one call to the
 * notification DAO's markRead. Binding then only copies title, body and date into the row.
 */
package com.belretia.zpluskeygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belretia.zpluskeygen.R;
import com.belretia.zpluskeygen.db.DatabaseClient;
import com.belretia.zpluskeygen.db.notification.Notification;

import java.util.ArrayList;

/**
 * Rows of the notification screen. The rows handed in are the ones shown, so the unread ones are
 * marked read at once and the dashboard badge drops when the user goes back.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private final Context ctx;
    private final ArrayList<Notification> list;

    public NotificationAdapter(Context ctx, ArrayList<Notification> list) {
        this.ctx = ctx;
        this.list = list;
        // Ids are gathered first so the database is reached once; e.g. two unread entries out of
        // five give a list of two ids.
        ArrayList<Integer> unread = new ArrayList<>();
        for (Notification notification : list) {
            if (!notification.isRead()) {
                unread.add(notification.getId());
            }
        }
        // Skipped when nothing is unread, so an empty or all-read list makes no database call.
        if (unread.size() > 0) {
            // markRead receives only ids, so the Notification objects in list keep their old
            // isRead values; just the stored rows change.
            DatabaseClient.getInstance(ctx).getAppDatabase().notificationDAO().markRead(unread);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.notification_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding never reads isRead, so read and unread rows look alike here.
        Notification notification = list.get(position);
        holder.NotificationTitle.setText(notification.getTitle());
        holder.NotificationBody.setText(notification.getBody());
        holder.NotificationDate.setText(notification.getDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView NotificationTitle, NotificationBody, NotificationDate;

        ViewHolder(View itemView) {
            super(itemView);
            NotificationTitle = itemView.findViewById(R.id.NotificationTitle);
            NotificationBody = itemView.findViewById(R.id.NotificationBody);
            NotificationDate = itemView.findViewById(R.id.NotificationDate);
        }
    }
}
