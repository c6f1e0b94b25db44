package tasks;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import subscriptions.Subscription;

/**
 * A small task API: a value is computed on a handler's thread and delivered on an executor (see
 * {@link schedulers.Schedulers}), unless the subscription was disposed before.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> supply(Callable<T> callable) {
        return new Task<>(callable);
    }

    public static final class Task<T> {

        private final Callable<T> callable;
        private Handler handler;
        private Executor resultExecutor = Runnable::run;
        private Runnable finallyAction = () -> { };

        Task(Callable<T> callable) {
            this.callable = callable;
        }

        /** Computes the value on the thread of {@code handler}. */
        public Task<T> on(Handler handler) {
            this.handler = handler;
            return this;
        }

        /** Delivers the value or the error on {@code executor}. */
        public Task<T> observeOn(Executor executor) {
            this.resultExecutor = executor;
            return this;
        }

        /** Runs {@code action} after the value or the error was delivered. */
        public Task<T> doFinally(Runnable action) {
            this.finallyAction = action;
            return this;
        }

        public Subscription subscribe(Consumer<T> onSuccess, Consumer<Throwable> onError) {
            final AtomicBoolean disposed = new AtomicBoolean();
            Subscription subscription = new Subscription() {
                @Override
                public void dispose() {
                    disposed.set(true);
                }

                @Override
                public boolean isDisposed() {
                    return disposed.get();
                }
            };
            Runnable work = () -> {
                T value = null;
                Throwable error = null;
                try {
                    value = callable.call();
                } catch (Throwable t) {
                    error = t;
                }
                final T result = value;
                final Throwable failure = error;
                resultExecutor.execute(() -> {
                    if (!disposed.get()) {
                        if (failure != null) {
                            onError.accept(failure);
                        } else {
                            onSuccess.accept(result);
                        }
                    }
                    finallyAction.run();
                });
            };
            if (handler != null) {
                handler.post(work);
            } else {
                work.run();
            }
            return subscription;
        }
    }
}
