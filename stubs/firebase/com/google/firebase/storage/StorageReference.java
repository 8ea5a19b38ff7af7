// Stand-in for Firebase Storage (not served): an object in the bucket folder, read by FirebaseUI's image loader.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return "/" + path;
    }

    // Reads the object's bytes; a missing object fails the task
    public StreamDownloadTask getStream() {
        // Opens the file at once and returns an ended task, unlike Firebase, whose download runs
        // in the background.
        try {
            return new StreamDownloadTask(new StreamDownloadTask.TaskSnapshot(
                    new FileInputStream(new File(FirebaseStorage.BUCKET, path))), null);
        } catch (IOException e) {
            return new StreamDownloadTask(null, e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
