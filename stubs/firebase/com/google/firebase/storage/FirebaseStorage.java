// Stand-in for Firebase Storage (not served): the bucket is the folder stubs/storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    static final File BUCKET = new File("stubs/storage");

    public static FirebaseStorage getInstance() {
        // Returns a new object on every call in this stub, unlike Firebase, which returns one
        // shared instance for the default app.
        return new FirebaseStorage();
    }

    public StorageReference getReference(String location) {
        return new StorageReference(location);
    }
}
