// Replaces com.google.firebase.storage.UploadTask (firebase-storage, not served by the registry):
// the upload started by StorageReference.putFile.
package com.google.firebase.storage;

import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Callable<TaskSnapshot> work) {
        super(work);
    }

    /** The result of a finished upload. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
