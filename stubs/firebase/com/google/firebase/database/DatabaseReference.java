// Stand-in for Firebase Realtime Database (not served): a reference to a path in the database.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }
}
