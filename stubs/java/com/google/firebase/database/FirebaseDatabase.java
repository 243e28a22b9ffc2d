/*
 * Replacement for the Firebase Realtime Database client: the database's whole tree is one JSON
 * object in the file named by the system property firebase.database (see DatabaseReference).
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }
}
