/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): a task that is
 * complete when made, with a result or an exception. Listeners added to it are called at once, on
 * the caller's thread.
 */
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    /**
     * Throws the task's exception when it is an X; any other exception comes wrapped in a
     * RuntimeException.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }
}
