// Stand-in for Firebase Storage's listing (com.google.firebase:firebase-storage): the objects found, sorted by name.
package com.google.firebase.storage;

import java.util.List;

public final class ListResult {

    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
