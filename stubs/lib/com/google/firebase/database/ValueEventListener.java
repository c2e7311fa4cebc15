/*
 * Stand-in for com.google.firebase.database.ValueEventListener (the Firebase Realtime Database
 * client, which no package registry here serves).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
