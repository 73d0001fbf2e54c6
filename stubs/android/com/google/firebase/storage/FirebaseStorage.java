// Replaces com.google.firebase.storage.FirebaseStorage (firebase-storage, not served by the registry).
// Every bucket is kept on the replacement server (see StorageHttp), so the bucket URL only selects the instance.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    private long maxUploadRetryTimeMillis = 600000;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return getInstance("");
    }

    public static synchronized FirebaseStorage getInstance(String url) {
        FirebaseStorage storage = INSTANCES.get(url);
        if (storage == null) {
            storage = new FirebaseStorage();
            INSTANCES.put(url, storage);
        }
        return storage;
    }

    /** How long an upload may take before it fails. */
    public void setMaxUploadRetryTimeMillis(long maxTransferRetryMillis) {
        this.maxUploadRetryTimeMillis = maxTransferRetryMillis;
    }

    long getMaxUploadRetryTimeMillis() {
        return maxUploadRetryTimeMillis;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
