// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, a cloud server that can't be had here): a small
// working replacement that keeps each object as a file under a local folder, named by the system property
// "firebase.storage.dir" (default: ${java.io.tmpdir}/firebase-storage), read by each getInstance().
// An object's path is its file's path under that folder.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())));
    }

    public StorageReference getReference() {
        return new StorageReference(folder, "");
    }
}
