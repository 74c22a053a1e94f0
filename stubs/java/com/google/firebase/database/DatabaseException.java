// Stand-in for the Firebase Realtime Database exception, thrown when a stored value can't be handed back.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
