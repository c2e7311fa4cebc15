/*
 * Stand-in for com.google.firebase.database.DatabaseError (the Firebase Realtime Database client,
 * which no package registry here serves): why a read failed.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
