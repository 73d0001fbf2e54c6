// Replaces com.google.firebase.storage.FileDownloadTask (firebase-storage, not served by the registry):
// the download started by StorageReference.getFile.
package com.google.firebase.storage;

import java.util.concurrent.Callable;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(Callable<TaskSnapshot> work) {
        super(work);
    }

    /** The result of a finished download. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
