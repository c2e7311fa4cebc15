/*
 * Declares the Room queries on the notification table: fetch by read flag or fetch all, insert one
 * row, mark a set of ids read, and delete every row.
 */
package com.belretia.zpluskeygen.db.notification;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NotificationDAO {
    /**
     * Passing false returns only the unread rows, newest first; the backticks quote the column
     * named read.
     */
    @Query("SELECT * FROM notification WHERE `read` = :read ORDER BY id DESC")
    List<Notification> getNotificationByRead(boolean read);

    /** Newest first. */
    @Query("SELECT * FROM notification ORDER BY id DESC")
    List<Notification> getAllNotification();

    @Insert
    void insert(Notification notification);

    /**
     * Room expands the list into the IN clause; ids with no row are skipped, and an empty list
     * changes nothing.
     */
    @Query("UPDATE notification SET `read` = 1 WHERE id IN (:ids)")
    void markRead(List<Integer> ids);

    /** Deletes every notification. */
    @Query("DELETE FROM notification")
    void deleteNotification();
}
