package com.belretia.zpluskeygen.db;

import android.content.Context;

import androidx.room.Room;

/**
 * The app's one Room database. Main-thread queries are allowed because the dashboard badge and
 * the notification list read it on the main thread.
 */
public class DatabaseClient {
    private static DatabaseClient mInstance;
    private final AppDatabase appDatabase;

    private DatabaseClient(Context ctx) {
        appDatabase = Room.databaseBuilder(ctx.getApplicationContext(), AppDatabase.class, "zpluskeygen")
                .allowMainThreadQueries()
                .build();
    }

    public static synchronized DatabaseClient getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DatabaseClient(ctx);
        }
        return mInstance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
