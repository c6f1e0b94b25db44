package util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs {@link #doWork} on an executor and reports the result on the main thread.
 */
public abstract class SafeAsyncTask<P, Pr, R> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * The work, run on the executor; by default {@link #performInBackground}.
     */
    public R doWork(P... params) throws Exception {
        return performInBackground(params);
    }

    /**
     * The work, run on the executor (the other name of {@link #doWork}).
     */
    public R performInBackground(P... params) throws Exception {
        throw new UnsupportedOperationException("No work");
    }

    /**
     * Called on the calling thread before the work is handed to the executor.
     */
    protected void onPreExecute() {
    }

    protected void onSuccess(R result) {
    }

    /**
     * The work failed; by default {@link #onFailure}.
     */
    protected void onError(Exception e) {
        onFailure(e);
    }

    protected void onFailure(Exception e) {
    }

    /**
     * Called on the main thread after the result or the error was reported.
     */
    protected void onFinished() {
    }

    protected void onInterrupted(Exception e) {
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public boolean cancel(boolean mayInterrupt) {
        return !cancelled.getAndSet(true);
    }

    @SafeVarargs
    public final SafeAsyncTask<P, Pr, R> executeOnExecutor(Executor executor, P... params) {
        onPreExecute();
        executor.execute(() -> {
            try {
                final R result = doWork(params);
                handler.post(() -> {
                    if (!isCancelled()) {
                        onSuccess(result);
                    }
                    onFinished();
                });
            } catch (final Exception e) {
                handler.post(() -> {
                    if (e instanceof InterruptedException || isCancelled()) {
                        onInterrupted(e);
                    } else {
                        onError(e);
                    }
                    onFinished();
                });
            }
        });
        return this;
    }
}
