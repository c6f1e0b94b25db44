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

    public abstract R doWork(P... params) throws IOException;

    protected void onSuccess(R result) {
    }

    protected void onError(Exception e) {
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
        executor.execute(() -> {
            try {
                final R result = doWork(params);
                handler.post(() -> {
                    if (!isCancelled()) {
                        onSuccess(result);
                    }
                });
            } catch (final Exception e) {
                handler.post(() -> {
                    if (e instanceof InterruptedException || isCancelled()) {
                        onInterrupted(e);
                    } else {
                        onError(e);
                    }
                });
            }
        });
        return this;
    }
}
