/* Replacement for the Firebase Realtime Database client: the file is no JSON object. */
package com.google.firebase.database;

/**
 * Carries no code or message, unlike the client's DatabaseError.
 */
public class DatabaseError {

    DatabaseError() {
    }
}
