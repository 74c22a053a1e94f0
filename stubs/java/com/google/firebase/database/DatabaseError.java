// Stand-in for the Firebase Realtime Database error type; the in-memory tree never raises one.
package com.google.firebase.database;

public class DatabaseError {
}
