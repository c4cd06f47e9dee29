/*
 * Holds one shared Bolts continuation that logs a faulted task's error as a warning.
 */
package com.renleren.common.utils;

import bolts.Continuation;
import bolts.Task;

public final class TaskUtils {
    private static final String TAG = "TaskUtils";

    private TaskUtils() {
    }

    /** Logs the error of a faulted task. */
    @SuppressWarnings("rawtypes")
    public static final Continuation LogErrorContinuation = new Continuation<Object, Void>() {
        @Override
        public Void then(Task<Object> task) {
            // Cancelled and successful tasks pass without logging; the continuation always returns
            // null.
            if (task.isFaulted()) Log.w(TAG, "Task failed", task.getError());
            return null;
        }
    };
}
