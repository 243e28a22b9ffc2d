/* Replacement for the Firebase Realtime Database client: the value at one path of the JSON tree. */
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(name) : null);
    }

    /** Null when the value is absent or not of that class. */
    public <T> T getValue(Class<T> valueType) {
        // Here a mismatch gives null, whereas the real client throws DatabaseException for a value
        // it cannot convert.
        return valueType.isInstance(value) ? valueType.cast(value) : null;
    }
}
