/* Stand-in for Google Play services' OnCompleteListener: given a Task once it is complete,
 * whether it succeeded or failed. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
