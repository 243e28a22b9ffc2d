/*
 * Replacement for the Firebase Realtime Database client: a path in the tree that the file named by
 * the system property firebase.database holds as one JSON object. No property or no file is an
 * empty tree; a file that is not a JSON object cancels the listener.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    private final String[] path;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(String[] path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = name;
        return new DatabaseReference(childPath);
    }

    /** Reads the file now and answers later on the main thread, as the real client does. */
    public void addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        DataSnapshot node;
        try {
            node = new DataSnapshot(readTree());
            for (String name : path) node = node.child(name);
        } catch (IOException | JSONException e) {
            node = null;
        }
        final DataSnapshot snapshot = node;
        // Only one answer is ever posted. Later edits to the file reach no listener, whereas the
        // real client calls onDataChange again on every change until the listener is removed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) return;
                if (snapshot == null) listener.onCancelled(new DatabaseError());
                else listener.onDataChange(snapshot);
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private static JSONObject readTree() throws IOException, JSONException {
        String name = System.getProperty("firebase.database");
        File file = name == null ? null : new File(name);
        if (file == null || !file.isFile()) return new JSONObject();
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return new JSONObject(new String(data, "UTF-8"));
    }
}
