// Stand-in for Firebase Storage (not served): a task that has already ended, with its result or its failure.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class StorageTask<ResultT> {
    private final ResultT result;
    private final Exception exception;

    StorageTask(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (exception == null) {
            // Calls the listener at once on the calling thread here, unlike Firebase, which uses
            // the main thread.
            listener.onSuccess(result);
        }
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public boolean isInProgress() {
        return false;
    }

    public boolean cancel() {
        return false;
    }
}
