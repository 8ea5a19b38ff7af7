// Stand-in for Firebase Realtime Database (not served): only what the app calls. The app gets a
// reference and never reads or writes through it, so nothing is stored.
package com.google.firebase.database;

public class FirebaseDatabase {
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference(String path) {
        // The path is ignored in this stub, unlike Firebase, whose reference points at that
        // location.
        return new DatabaseReference();
    }
}
