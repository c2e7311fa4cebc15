/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (the Firebase Realtime Database
 * client, which no package registry here serves). Only what MainActivity calls: getInstance()
 * and getReference(path); it holds the listeners added and not yet removed. The database URL is
 * read when a reference is listened to: the system property "firebase_database_url" if set, else
 * the default FirebaseApp's database URL.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Set<ValueEventListener> listening = Collections.synchronizedSet(new HashSet<ValueEventListener>());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    String getDatabaseUrl() {
        String url = System.getProperty("firebase_database_url");
        if (url == null || url.isEmpty()) {
            url = FirebaseApp.getInstance().getOptions().getDatabaseUrl();
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
