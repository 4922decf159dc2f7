/*
 * Stand-in for a Cloud Firestore query (the Firebase SDK is not used here): it finds nothing.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * whereEqualTo hands back this same query unchanged, whereas Firestore returns a new filtered
 * query.
 */
public class Query {
    public Query whereEqualTo(String field, Object value) {
        return this;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(Collections.<DocumentSnapshot>emptyList()));
    }
}
