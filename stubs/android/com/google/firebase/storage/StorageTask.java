// Replaces com.google.firebase.storage.StorageTask (firebase-storage, not served by the registry):
// a Task whose work (the HTTP request) runs in the background; its listeners run on the main thread
// unless given an executor or an activity, as with Firebase.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Starts its work on a background thread as soon as it is built, and hands the result or
 * StorageException to the Task of a TaskCompletionSource; unlike the Firebase StorageTask, this
 * stub has no pause, resume, cancel or progress listeners, so isCanceled stays false.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final Task<ResultT> task = source.getTask();
    /** The complete listeners not removed yet, once per registration. */
    private final List<OnCompleteListener<ResultT>> completeListeners = new ArrayList<>();

    StorageTask(Callable<ResultT> work) {
        StorageHttp.EXECUTOR.execute(() -> {
            try {
                source.setResult(StorageHttp.call(work));
            } catch (StorageException e) {
                source.setException(e);
            }
        });
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public ResultT getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(whileRegistered(listener));
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(Executor executor, OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(executor, whileRegistered(listener));
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(Activity activity, OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(activity, whileRegistered(listener));
        return this;
    }

    /** The listener is not called once removed, even if the task has already completed. */
    public StorageTask<ResultT> removeOnCompleteListener(OnCompleteListener<ResultT> listener) {
        synchronized (completeListeners) {
            completeListeners.remove(listener);
        }
        return this;
    }

    private OnCompleteListener<ResultT> whileRegistered(OnCompleteListener<ResultT> listener) {
        synchronized (completeListeners) {
            completeListeners.add(listener);
        }
        return completed -> {
            boolean registered;
            synchronized (completeListeners) {
                registered = completeListeners.remove(listener);
            }
            if (registered) listener.onComplete(this);
        };
    }
}
