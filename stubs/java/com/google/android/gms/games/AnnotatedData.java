/* Stand-in for Play Games' AnnotatedData: data loaded from the stand-in game server (never stale,
 * as the server is in this process). */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T _data;

    public AnnotatedData(T data) {
        _data = data;
    }

    public T get() {
        return _data;
    }
}
