/*
 * Runs Callables one at a time on a background thread and reports each outcome to an optional
 * listener on the thread that created the executor. submit wraps the callable in
 * SPNSExecutorFutureTask and queues it. When the task ends, its done() hook reads the result and
 * posts onSuccess or onFailure through the Handler built in the constructor. With zero core
 * threads, at most one thread and an unbounded LinkedBlockingQueue, tasks never run concurrently.
 * The idle worker is dropped after 30 seconds and is recreated on the next submit.
 */
package com.zallavex.spns.client.android;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @hide
 */
class SPNSExecutor extends ThreadPoolExecutor {
    private static final String THREAD_NAME = "SPNS background thread";
    private static final boolean THREAD_IS_DAEMON = true;
    private static final int THREAD_PRIORITY = Thread.MIN_PRIORITY;

    /**
     * A core size of 0 lets the pool shrink to no threads when idle. Because the queue is
     * unbounded, the pool never grows past the single worker.
     */
    private static final int CORE_POOL_SIZE = 0;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final long KEEP_ALIVE_TIME = 30L;
    private static final TimeUnit UNIT = TimeUnit.SECONDS;

    /**
     * Bound to the creating thread's Looper, so every listener callback runs on that thread rather
     * than on the pool thread.
     */
    @NonNull
    private final Handler handler;

    SPNSExecutor() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, UNIT, new LinkedBlockingQueue<Runnable>(), new SPNSExecutorThreadFactory());
        // The no-argument Handler constructor needs a Looper on the current thread, so the
        // executor must be created on such a thread, typically the main thread.
        handler = new Handler();
    }

    @NonNull
    <T> Future<T> submit(@NonNull Callable<T> task, @Nullable SPNSListener<T> listener) {
        SPNSExecutorFutureTask<T> futureTask = new SPNSExecutorFutureTask<>(task, listener);
        execute(futureTask);
        return futureTask;
    }

    private class SPNSExecutorFutureTask<T> extends FutureTask<T> {
        @Nullable
        final SPNSListener<T> listener;

        public SPNSExecutorFutureTask(@NonNull Callable<T> callable, @Nullable SPNSListener<T> listener) {
            super(callable);
            this.listener = listener;
        }

        // Called when the FutureTask is done (be it normal completion, exception, cancellation..)
        @Override
        protected void done() {
            super.done();

            // Tasks submitted without a listener skip result delivery entirely.
            if (listener != null) {
                try {
                    // Does not block, since done() runs after completion; a failed task rethrows
                    // here as ExecutionException, a cancelled one as CancellationException.
                    final T result = get(); // returns T in case of success
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                }
                catch (ExecutionException | InterruptedException | CancellationException e) {
                    Throwable throwable = e; // this is basically the error
                    // An ExecutionException's cause is unwrapped so listeners get the task's own
                    // error. Interruption and cancellation are passed on as they are.
                    if (e instanceof ExecutionException && e.getCause() != null) {
                        throwable = e.getCause();
                    }
                    final Throwable finalThrowable = throwable;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(finalThrowable);
                        }
                    });
                }
            }
        }
    }

    private static class SPNSExecutorThreadFactory implements ThreadFactory {
        @Override
        @NonNull
        public Thread newThread(@NonNull Runnable runnable) {
            // Worker threads are low-priority daemons, so they never keep the process alive.
            Thread thread = new Thread(runnable);
            thread.setName(THREAD_NAME);
            thread.setDaemon(THREAD_IS_DAEMON);
            thread.setPriority(THREAD_PRIORITY);
            return thread;
        }
    }
}
