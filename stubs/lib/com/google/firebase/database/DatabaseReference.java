/*
 * Stand-in for com.google.firebase.database.DatabaseReference (the Firebase Realtime Database
 * client, which no package registry here serves). addValueEventListener reads the node once
 * through the database's REST form, GET <database url>/<path>.json, on a background thread, and
 * hands the value (whole numbers as Long, objects as Map, arrays as List) to onDataChange on the
 * main thread; a failed read goes to onCancelled. A listener that removeEventListener took away
 * before then is handed nothing.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Later changes to the node never reach the listener in this stub, whereas Firebase calls
     * onDataChange again each time the node's data changes.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        database.listening.add(listener);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object value = toValue(new JSONTokener(read()).nextValue());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (database.listening.contains(listener)) {
                                listener.onDataChange(new DataSnapshot(value));
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (database.listening.contains(listener)) {
                                listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                            }
                        }
                    });
                }
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // The listener set belongs to the whole database, so removing a listener through any
        // reference stops it here. Firebase removes it only at the location of the reference it is
        // removed from.
        database.listening.remove(listener);
    }

    private String read() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(database.getDatabaseUrl() + "/" + path + ".json").openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static Object toValue(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        } else if (json instanceof Number) {
            Number number = (Number) json;
            return number.doubleValue() == Math.rint(number.doubleValue()) ? (Object) number.longValue() : (Object) number.doubleValue();
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return json;
    }
}
