// Stand-in for Google Play services' Task (not the project's own code): the finished result of a
// sign-in stand-in call, successful with a result or failed with an exception.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        // Gives null on a failed task, where Play services' Task throws instead.
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
