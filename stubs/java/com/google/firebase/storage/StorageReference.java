/*
 * Replacement for the Firebase Storage client: an object's path is a file below the folder named
 * by the system property firebase.storage; without the property the bucket is empty.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** The file's Uri, or a failed Task when the bucket holds no such object. */
    public Task<Uri> getDownloadUrl() {
        String bucket = System.getProperty("firebase.storage");
        File file = bucket == null ? null : new File(bucket, path);
        if (file == null || !file.isFile()) {
            // The real client fails with a StorageException instead.
            return Tasks.forException(new FileNotFoundException("Object not found: " + path));
        }
        // A file Uri, where the real client gives an https download URL.
        return Tasks.forResult(Uri.fromFile(file));
    }
}
