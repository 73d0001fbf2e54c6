// Replaces com.google.firebase.storage.ListResult (firebase-storage, not served by the registry):
// the answer of StorageReference.listAll().
package com.google.firebase.storage;

import java.util.List;

public final class ListResult {
    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    /** The objects found, one reference each. */
    public List<StorageReference> getItems() {
        return items;
    }
}
