// Stand-in for Firebase Storage's transfer task (com.google.firebase:firebase-storage): the listeners of a
// play-services-tasks Task that the transfer completed (see StorageReference).
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public abstract class StorageTask<ResultT> {

    private final Task<ResultT> task;

    StorageTask(Task<ResultT> task) {
        this.task = task;
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
