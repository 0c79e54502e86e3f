// Stand-in for Google Play services' task listener (not the project's own code).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
