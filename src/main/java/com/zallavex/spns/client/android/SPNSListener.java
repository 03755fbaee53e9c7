package com.zallavex.spns.client.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Receives the outcome of a background task. Both methods are called on the thread the SPNS
 * engine was created on, normally the main thread.
 */
public interface SPNSListener<T> {
    /**
     * Called when the task has completed without an error.
     *
     * @param result the result of the task, may be null.
     */
    void onSuccess(@Nullable T result);

    /**
     * Called when the task has failed.
     *
     * @param throwable the cause of the failure, usually an {@link SPNSException}.
     */
    void onFailure(@NonNull Throwable throwable);
}
