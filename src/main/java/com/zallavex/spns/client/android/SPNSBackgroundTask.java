package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;

/**
 * A unit of work run on the SPNS background thread by {@link SPNSExecutor}. It holds the context
 * and the preferences the work needs.
 *
 * @hide
 */
abstract class SPNSBackgroundTask<T> implements Callable<T> {
    @NonNull
    private final Context context;

    @NonNull
    private final SPNSPreferences preferences;

    SPNSBackgroundTask(@NonNull Context context, @NonNull SPNSPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @NonNull
    Context getContext() {
        return context;
    }

    @NonNull
    SPNSPreferences getPreferences() {
        return preferences;
    }

    /**
     * A short description of the task, used in log messages.
     */
    @NonNull
    protected abstract String getName();

    /**
     * Performs the work. Runs on the background thread, never on the main thread.
     */
    @Override
    @Nullable
    public abstract T call() throws SPNSException;
}
