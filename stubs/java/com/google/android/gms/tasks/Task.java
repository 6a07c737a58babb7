/* Stand-in for Google Play services' Task (the answer of a call to Google's services): every task
 * here is complete when it is returned, so a listener added to it is called at once, on the
 * caller's thread. forResult/forException make a task that succeeded or failed. */
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Task<T> {

    private final T _result;
    private final Exception _exception;

    private Task(T result, Exception exception) {
        _result = result;
        _exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception);
    }

    public boolean isSuccessful() {
        return _exception == null;
    }

    public Exception getException() {
        return _exception;
    }

    /** The result; a failed task throws its exception wrapped in a RuntimeException. */
    public T getResult() {
        if (_exception != null) {
            throw new RuntimeException(_exception);
        }
        return _result;
    }

    /** As getResult(), but a failure of the given type is thrown as it is. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(_exception)) {
            throw exceptionType.cast(_exception);
        }
        return getResult();
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (_exception == null) {
            listener.onSuccess(_result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (_exception != null) {
            listener.onFailure(_exception);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
