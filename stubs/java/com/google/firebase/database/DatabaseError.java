/*
 * Replacement for the Firebase Realtime Database client: the database file could not be read as a
 * JSON object. It carries no details, since no caller reads them.
 */
package com.google.firebase.database;

public class DatabaseError {

    DatabaseError() {
    }
}
