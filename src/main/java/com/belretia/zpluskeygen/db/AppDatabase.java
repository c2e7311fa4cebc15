/*
 * Defines the Room database with the notification table as its only entity, at schema version 1.
 * Room generates the NotificationDAO implementation, and a change to Notification's columns needs
 * a higher version and a migration.
 */
package com.belretia.zpluskeygen.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.belretia.zpluskeygen.db.notification.Notification;
import com.belretia.zpluskeygen.db.notification.NotificationDAO;

@Database(entities = {Notification.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract NotificationDAO notificationDAO();
}
