/*
 * Stand-in for com.google.firebase.database.DataSnapshot (the Firebase Realtime Database client,
 * which no package registry here serves): the value read at a node; null when the node is absent.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
