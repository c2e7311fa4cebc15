/*
 * Room entity for one push message with a title, body, a preformatted date string and a read flag.
 * NotificationService inserts these rows as unread, and NotificationDAO reads, marks and clears
 * them.
 */
package com.belretia.zpluskeygen.db.notification;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One received push message, kept locally until the retailer deletes all notifications.
 */
@Entity(tableName = "notification")
public class Notification {
    /**
     * With autoGenerate, a row inserted with id 0 gets the next id, so ids rise in insert order;
     * this is why the DAO sorts by id DESC to put the newest first.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private String body;
    private String date;
    /**
     * Room stores this boolean as 0 or 1, which is why the DAO compares and sets `read` as an
     * integer.
     */
    private boolean read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
