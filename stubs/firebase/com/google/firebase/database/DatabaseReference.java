// Stand-in for Firebase Realtime Database (not served): a reference to a place in the database; the app calls nothing on it.
package com.google.firebase.database;

/**
 * Has no members in this stub, unlike Firebase's DatabaseReference, which offers child, push,
 * setValue and listeners.
 */
public class DatabaseReference {
}
